/*
 * Chooses between cached rows and a fresh load for NearbyBrands.
 */
package cn.briletia.coupon.activity;

/** Shows the cached nearby brands, or loads them when there are none. */
class UiRefreshTask implements Runnable {
	private final NearbyBrands activity;

	UiRefreshTask(NearbyBrands activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.dataList.isEmpty()) {
			activity.onRefreshData();
		} else {
			// 1 is the success result the loaders return, so cached rows are shown as if a load
			// had just succeeded.
			activity.onPageLoaded(1);
		}
	}
}
