/*
 * Stops the pocket animation on CouponDetailsSlider when the guide-off broadcast arrives, and only
 * while it is running, so a second broadcast does nothing.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "guide_off_action" (the sound coupon opens): hides the pocket. */
class GuideOffActionReceiver extends BroadcastReceiver {
	private final CouponDetailsSlider activity;

	GuideOffActionReceiver(CouponDetailsSlider activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.animating) {
			activity.stopPocketAnimation();
		}
	}
}
