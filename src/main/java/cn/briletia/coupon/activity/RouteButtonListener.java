/*
 * Only forwards the click to CouponMapActivity.openRouteInMaps; the clicked view is not used.
 */
package cn.briletia.coupon.activity;

import android.view.View;

/** The route button: directions from the user to the shop. */
class RouteButtonListener implements View.OnClickListener {
	private final CouponMapActivity activity;

	RouteButtonListener(CouponMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openRouteInMaps();
	}
}
