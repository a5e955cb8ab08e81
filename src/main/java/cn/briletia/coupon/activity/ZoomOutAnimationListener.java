/*
 * Runs the last step of the closing sequence when the animation it listens to ends.
 */
package cn.briletia.coupon.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/** Once the detail frame has closed, the logo flies back and the layer goes. */
class ZoomOutAnimationListener implements Animation.AnimationListener {
	private final CouponDetailsActivity activity;
	private final Animation back;

	ZoomOutAnimationListener(CouponDetailsActivity activity, Animation back, RelativeLayout frame) {
		this.activity = activity;
		this.back = back;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The layer is hidden first, then back is started on flyingView and that view is set GONE
		// in the same pass. Start and repeat events are ignored.
		activity.animContainer.setVisibility(View.GONE);
		activity.flyingView.startAnimation(back);
		activity.flyingView.setVisibility(View.GONE);
	}
}
