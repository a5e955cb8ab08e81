/*
 * Waits for the footer's activity back stack to empty, then unregisters itself and asks the footer
 * to refresh.
 */
package cn.briletia.coupon.widget;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Refreshes the footer bar once the sound coupon page has left the back stack.
 */
class BackStackChangeListener implements FragmentManager.OnBackStackChangedListener {
	private final CouponFooterBar footer;

	BackStackChangeListener(CouponFooterBar footer) {
		this.footer = footer;
	}

	@Override
	public void onBackStackChanged() {
		// The footer's context must be a FragmentActivity, or the cast throws.
		FragmentManager manager = ((FragmentActivity) footer.context).getSupportFragmentManager();
		if (manager.getBackStackEntryCount() == 0) {
			// Removed before refreshing, so the refresh runs once per registration.
			manager.removeOnBackStackChangedListener(this);
			footer.refresh();
		}
	}
}
