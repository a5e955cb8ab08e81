/*
 * A successful activation returns RESULT_OK to the screen that started ActivateCoupons and closes
 * it; on failure nothing happens and the screen stays open.
 */
package cn.briletia.coupon.activity.profile;

import android.app.Activity;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;

class ActivateCallback implements TaskCallback {
    private final ActivateCoupons activity;

    ActivateCallback(ActivateCoupons activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiTask task, Object result) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFail(ApiTask task, Object result) {
    }
}
