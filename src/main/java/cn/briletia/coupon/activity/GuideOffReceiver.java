/*
 * Zooms CouponDetailsActivity's logo out on the guide-off broadcast. The zoomed check makes a
 * broadcast that arrives while already zoomed out do nothing.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "guide_off_action" (the sound coupon opens): zooms the shop logo out. */
class GuideOffReceiver extends BroadcastReceiver {
	private final CouponDetailsActivity activity;

	GuideOffReceiver(CouponDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.zoomed) {
			activity.zoomOut();
		}
	}
}
