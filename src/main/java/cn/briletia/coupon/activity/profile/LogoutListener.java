/*
 * The logout request runs in the background, and its outcome is neither awaited nor checked. The
 * local session and the cached coupons are cleared at once and the screen switches to its
 * logged-out view, so the user is logged out locally even when the server call fails.
 */
package cn.briletia.coupon.activity.profile;

import android.content.DialogInterface;

import cn.briletia.coupon.task.AccountTask;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.UserManager;

/** Ends the server session and forgets the account and its purchased coupons. */
class LogoutListener implements DialogInterface.OnClickListener {
    private final MyPocket activity;

    LogoutListener(MyPocket activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new AccountTask(activity) {
            @Override
            protected Object load() throws Exception {
                return call("logout", "");
            }
        }.execute();
        UserManager.getInstance().logout(activity);
        CouponManager.getInstance().getAllCoupons().clear();
        activity.showLoggedOutView();
    }
}
