/*
 * Any tap, whatever the view, calls stopPocketAnimation on the detail slider.
 */
package cn.briletia.coupon.activity;

import android.view.View;

/** A tap on the shown pocket hides it. */
class PocketClickListener implements View.OnClickListener {
	private final CouponDetailsSlider activity;

	PocketClickListener(CouponDetailsSlider activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.stopPocketAnimation();
	}
}
