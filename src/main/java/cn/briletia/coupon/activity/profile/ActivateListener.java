/*
 * Starts ActivateCoupons for a result; ActivateCallback's RESULT_OK comes back under request code
 * 102, which PurchasedCoupons has to check for.
 */
package cn.briletia.coupon.activity.profile;

import android.content.Intent;
import android.view.View;

/** Opens the activation; its RESULT_OK reloads the coupons (request 102). */
class ActivateListener implements View.OnClickListener {
    private final PurchasedCoupons activity;

    ActivateListener(PurchasedCoupons activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, ActivateCoupons.class), 102);
    }
}
