/*
 * On every location update, refreshes the activity's own-position overlay and recentres the map
 * only while followLocation is set; the Location argument is not read.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationListener;

/** A new fix moves "我的位置" and, while following, the map centre. */
class LocationUpdateListener implements LocationListener {
	private final CouponMapActivity activity;

	LocationUpdateListener(CouponMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.myLocationOverlay.update();
		if (activity.followLocation) {
			activity.centerMap();
		}
	}
}
