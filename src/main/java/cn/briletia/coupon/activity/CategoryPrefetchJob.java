/*
 * Two Runnables for DiscoverActivity's scheduled work. One starts a SortListLoader with both extra
 * arguments null; the other asks the shared LocationService to refresh its fix. Each run makes
 * only that one call, and results arrive through those classes.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.location.LocationService;

/** DiscoverActivity's daily prefetch of the categories with their brands (into CouponManager). */
class CategoryPrefetchJob implements Runnable {
	private final DiscoverActivity activity;

	CategoryPrefetchJob(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new SortListLoader(activity, null, null).execute();
	}
}

/** DiscoverActivity's daily refresh of the fix the nearby brands are looked up with. */
class LocationRefreshJob implements Runnable {
	private final DiscoverActivity activity;

	LocationRefreshJob(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		LocationService.getInstance(activity).refresh();
	}
}
