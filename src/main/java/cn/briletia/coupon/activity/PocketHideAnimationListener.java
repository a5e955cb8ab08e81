/*
 * Waits for the end of the pocket's hide animation. It then hides the pocket container, starts the
 * given leave animation on pocketView and sets pocketView to GONE in the same call. Start and
 * repeat events do nothing.
 */
package cn.briletia.coupon.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/** Once the pocket has closed, the logo flies back and the pocket layer goes. */
class PocketHideAnimationListener implements Animation.AnimationListener {
	private final CouponDetailsSlider activity;
	private final Animation leave;

	PocketHideAnimationListener(CouponDetailsSlider activity, Animation leave, RelativeLayout pocket) {
		this.activity = activity;
		this.leave = leave;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.pocketContainer.setVisibility(View.GONE);
		activity.pocketView.startAnimation(leave);
		activity.pocketView.setVisibility(View.GONE);
	}
}
