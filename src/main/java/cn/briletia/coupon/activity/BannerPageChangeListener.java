/*
 * Keeps InviteActivity's page indicator in step with the banner pager and pauses the automatic
 * rotation while the user drags. Rotation resumes with a full 5000 ms delay once the pager
 * settles.
 */
package cn.briletia.coupon.activity;

import android.support.v4.view.ViewPager;

/** Moves the indicator with the banners and holds the rotation while the user drags. */
class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
	private final InviteActivity mActivity;

	BannerPageChangeListener(InviteActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mActivity.pageIndicator.setCurrentPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// Dragging cancels the pending rotation so it cannot move the pager under the finger.
			mActivity.handler.removeCallbacks(mActivity.bannerRotator);
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// The pending run is removed before reposting; without this a second BannerRotator
			// chain would start and pages would turn twice as often.
			mActivity.handler.removeCallbacks(mActivity.bannerRotator);
			mActivity.handler.postDelayed(mActivity.bannerRotator, 5000);
		}
	}
}
