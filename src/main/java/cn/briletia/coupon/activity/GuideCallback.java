/*
 * Follows the device guide on CouponDetailsActivity. It zooms only when the zoomed flag differs
 * from the requested state, so repeated signals change nothing.
 */
package cn.briletia.coupon.activity;

import cn.briletia.coupon.util.GuideListener;

/** The device guide of the detail screen: zooms the shop logo in or out. */
class GuideCallback implements GuideListener {
	private final CouponDetailsActivity activity;

	GuideCallback(CouponDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGuide(boolean show) {
		if (show && !activity.zoomed) {
			activity.zoomIn();
		} else if (!show && activity.zoomed) {
			activity.zoomOut();
		}
	}
}
