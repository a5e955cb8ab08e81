/*
 * Runnable that advances InviteActivity's banner pager and reposts itself on the activity's
 * handler every 5000 ms.
 */
package cn.briletia.coupon.activity;

/** Turns the invite banners to the next page every 5 s. */
class BannerRotator implements Runnable {
	private final InviteActivity mActivity;

	BannerRotator(InviteActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		if (mActivity.isFinishing()) {
			return;
		}
		// With zero or one banner it keeps rescheduling but never scrolls.
		if (mActivity.bannerAdapter.getCount() > 1) {
			mActivity.bannerPager.scrollToNextPage();
		}
		// The chain stops only when the activity is finishing or someone removes these callbacks.
		mActivity.handler.postDelayed(this, 5000);
	}
}
