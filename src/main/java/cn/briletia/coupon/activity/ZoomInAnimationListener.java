/*
 * Chains two animations. When the animation this listens to ends, show starts on frame, so the
 * frame animates only after the first has finished; start and repeat events are ignored.
 */
package cn.briletia.coupon.activity;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

/** Once the logo has flown up, the detail frame opens. */
class ZoomInAnimationListener implements Animation.AnimationListener {
	private final RelativeLayout frame;
	private final Animation show;

	ZoomInAnimationListener(CouponDetailsActivity activity, RelativeLayout frame, Animation show) {
		this.frame = frame;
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
		frame.startAnimation(show);
	}
}
