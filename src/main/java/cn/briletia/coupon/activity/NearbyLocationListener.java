/*
 * Same rule on the LocationUpdateListener interface: an update reloads NearbyBrands through
 * refreshOnUiThread only while dataList is empty, so this listener never reloads a list that has
 * data.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationUpdateListener;

/** A fix arrived: an empty list (no fix before) is loaded now. */
class NearbyLocationListener implements LocationUpdateListener {
	private final NearbyBrands activity;

	NearbyLocationListener(NearbyBrands activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (activity.dataList.isEmpty()) {
			activity.refreshOnUiThread();
		}
	}
}
