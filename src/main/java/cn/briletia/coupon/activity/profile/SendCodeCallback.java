/*
 * A success callback that switches the ActivateCoupons screen it was built with to mode 2.
 */
package cn.briletia.coupon.activity.profile;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;

/** The code is sent: the field now takes it. */
class SendCodeCallback implements TaskCallback {
    private final ActivateCoupons activity;

    SendCodeCallback(ActivateCoupons activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiTask task, Object result) {
        activity.setMode(2);
    }

    /**
     * A failure does nothing, so the screen stays in whatever mode it was in before the send.
     */
    @Override
    public void onFail(ApiTask task, Object result) {
    }
}
