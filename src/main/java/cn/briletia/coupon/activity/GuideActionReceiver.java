/*
 * Starts the pocket animation on CouponDetailsSlider when the guide broadcast arrives, unless it
 * is already running, so repeated broadcasts do not restart it.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "guide_action" (the footer bar's logo): shows the pocket. */
class GuideActionReceiver extends BroadcastReceiver {
	private final CouponDetailsSlider activity;

	GuideActionReceiver(CouponDetailsSlider activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!activity.animating) {
			activity.startPocketAnimation();
		}
	}
}
