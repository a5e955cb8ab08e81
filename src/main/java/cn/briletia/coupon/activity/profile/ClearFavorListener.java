/*
 * FavorStore.clear also publishes the empty list to CouponManager, and onSuccess(null, 1) reuses
 * the activity's load-success handler to redraw from it.
 */
package cn.briletia.coupon.activity.profile;

import android.content.DialogInterface;

/** Deletes every favourite and shows the emptied list. */
class ClearFavorListener implements DialogInterface.OnClickListener {
    private final FavorCoupons activity;

    ClearFavorListener(FavorCoupons activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.favorStore.clear();
        activity.onSuccess(null, 1);
    }
}
