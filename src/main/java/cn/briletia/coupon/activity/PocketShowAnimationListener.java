/*
 * Chains two animations: when the animation it is attached to ends, the given show animation
 * starts on the pocket layout. Start and repeat events do nothing.
 */
package cn.briletia.coupon.activity;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

/** Once the logo has reached the pocket, the pocket opens. */
class PocketShowAnimationListener implements Animation.AnimationListener {
	private final RelativeLayout pocket;
	private final Animation show;

	PocketShowAnimationListener(CouponDetailsSlider activity, RelativeLayout pocket, Animation show) {
		this.pocket = pocket;
		this.show = show;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		pocket.startAnimation(show);
	}
}
