/*
 * On "hint_favor", starts the pocket animation if it is not already running and always shows the
 * added toast, so every saved coupon is announced.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "hint_favor": a coupon went into the pocket; it flies there and the tip says so. */
class HintFavorReceiver extends BroadcastReceiver {
	private final CouponDetailsSlider activity;

	HintFavorReceiver(CouponDetailsSlider activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!activity.animating) {
			activity.startPocketAnimation();
		}
		activity.showAddedToast();
	}
}
