/*
 * The work happens in the FavorStore constructor, which publishes the favourites to CouponManager;
 * the store is closed at once, and the task always returns 1.
 */
package cn.briletia.coupon.activity.profile;

import android.content.Context;

import cn.briletia.common.task.ApiTask;

/** Opening the FavorStore puts the favourites into CouponManager (brand -10003), where the list reads them. */
class FavorLoader extends ApiTask {

    FavorLoader(Context context, FavorCoupons activity) {
        super(context);
    }

    @Override
    protected Object doInBackground(Void... params) {
        new FavorStore(getContext()).close();
        return 1;
    }
}
