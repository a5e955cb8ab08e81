/*
 * Forwards the pull-to-refresh gesture on the brand grid to SortBrands.onRefreshData.
 */
package cn.briletia.coupon.activity;

import cn.briletia.coupon.widget.OnRefreshListener;

/** Pull to refresh: reload the category's brands from the first page. */
class SortBrandRefreshListener implements OnRefreshListener {
	private final SortBrands activity;

	SortBrandRefreshListener(SortBrands activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.onRefreshData();
	}
}
