/*
 * Sends the activation code the user typed, passed through encode, and returns the call's result
 * code.
 */
package cn.briletia.coupon.activity.profile;

import android.content.Context;

import cn.briletia.coupon.task.AccountTask;

class ActivateCodeTask extends AccountTask {
    private final String code;

    ActivateCodeTask(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected Object load() throws Exception {
        return call("activate", "code=" + encode(code));
    }
}
