/*
 * On a successful PasswordLoginTask the user info goes to UserManager, the account text joins the
 * drop-down history, and the login screen closes. The field is read after the login, so it must
 * still hold the account that was used; a failure does nothing here.
 */
package cn.briletia.coupon.activity.profile;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.task.PasswordLoginTask;
import cn.briletia.coupon.util.UserManager;

/** A login: keeps the account and adds it to the history, then closes the login screen. */
class LoginCallback implements TaskCallback {
    private final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiTask task, Object result) {
        UserManager.getInstance().login(activity, ((PasswordLoginTask) task).getUserInfo());
        activity.historyAdapter.addWord(activity.accountInput.getText().toString());
        activity.finish();
    }

    @Override
    public void onFail(ApiTask task, Object result) {
    }
}
