/*
 * Opens the account field's drop-down on tap, so earlier accounts show before anything is typed.
 */
package cn.briletia.coupon.activity.profile;

import android.view.View;

/** A tap on the account field shows the earlier accounts. */
class AccountClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    AccountClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.accountInput.showDropDown();
    }
}
