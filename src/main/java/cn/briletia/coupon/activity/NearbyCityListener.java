/*
 * On a location update, asks NearbyBrands to refresh on its UI thread, but only while its dataList
 * is still empty; a filled list is left alone.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationListener;

/** The located city may have changed: the empty state is worked out again. */
class NearbyCityListener implements LocationListener {
	private final NearbyBrands activity;

	NearbyCityListener(NearbyBrands activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (activity.dataList.isEmpty()) {
			activity.refreshOnUiThread();
		}
	}
}
