/*
 * A retry tap asks LocationService for a new fix, then calls onRefreshData right away in the same
 * click.
 */
package cn.briletia.coupon.activity;

import android.view.View;

import cn.briletia.common.location.LocationService;

/** "请稍后刷新重试": ask for a fix again and reload. */
class RetryClickListener implements View.OnClickListener {
	private final NearbyBrands activity;

	RetryClickListener(NearbyBrands activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LocationService.getInstance(activity).refresh();
		activity.onRefreshData();
	}
}
