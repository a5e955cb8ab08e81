/*
 * Reloads the coupon list of the PurchasedCoupons activity it was built with each time the view it
 * is attached to is clicked.
 */
package cn.briletia.coupon.activity.profile;

import android.view.View;

class RetryListener implements View.OnClickListener {
    private final PurchasedCoupons activity;

    RetryListener(PurchasedCoupons activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadCoupons();
    }
}
