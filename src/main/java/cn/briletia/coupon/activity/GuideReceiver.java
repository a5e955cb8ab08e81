/*
 * Zooms CouponDetailsActivity's logo in on the guide broadcast, and skips it when already zoomed,
 * so the zoom is never applied twice.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "guide_action" (the footer bar's logo): zooms the shop logo in. */
class GuideReceiver extends BroadcastReceiver {
	private final CouponDetailsActivity activity;

	GuideReceiver(CouponDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!activity.zoomed) {
			activity.zoomIn();
		}
	}
}
