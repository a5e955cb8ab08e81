/*
 * Turns the category list's pull-to-refresh gesture into a SortList.reload call, the same reload a
 * city change triggers.
 */
package cn.briletia.coupon.activity;

import cn.briletia.coupon.widget.OnRefreshListener;

/** Pull to refresh: reload the categories. */
class SortRefreshListener implements OnRefreshListener {
	private final SortList activity;

	SortRefreshListener(SortList activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.reload();
	}
}
