/*
 * An account task whose load step makes the send_code call with the phone as its one parameter and
 * returns that call's result unchanged.
 */
package cn.briletia.coupon.activity.profile;

import android.content.Context;

import cn.briletia.coupon.task.AccountTask;

/** Asks the server to send the activation code to the phone. */
class SendCodeTask extends AccountTask {
    private final String phone;

    SendCodeTask(Context context, String phone) {
        super(context);
        this.phone = phone;
    }

    @Override
    protected Object load() throws Exception {
        return call("send_code", "phone=" + encode(phone));
    }
}
