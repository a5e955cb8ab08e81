/*
 * logout runs before finish, so the session is already gone when the previous screen comes back
 * and the user must log in again; a failure changes nothing and keeps the screen open.
 */
package cn.briletia.coupon.activity.profile;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.util.UserManager;

/** The server ends the session with the old password, so the user logs in again with the new one. */
class ChangePasswordCallback implements TaskCallback {
    private final ChangePwdActivity activity;

    ChangePasswordCallback(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiTask task, Object result) {
        UserManager.getInstance().logout(activity);
        activity.finish();
    }

    @Override
    public void onFail(ApiTask task, Object result) {
    }
}
