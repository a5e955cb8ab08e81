/*
 * Follows the device guide on CouponDetailsSlider. It starts or stops the pocket animation only
 * when the animating flag differs from what the guide asks for.
 */
package cn.briletia.coupon.activity;

import cn.briletia.coupon.util.GuideListener;

/** The device guide of the slider: shows the pocket, or hides it again. */
class GuideUpdateListener implements GuideListener {
	private final CouponDetailsSlider activity;

	GuideUpdateListener(CouponDetailsSlider activity) {
		this.activity = activity;
	}

	@Override
	public void onGuide(boolean show) {
		if (show && !activity.animating) {
			activity.startPocketAnimation();
		} else if (!show && activity.animating) {
			activity.stopPocketAnimation();
		}
	}
}
