/*
 * Passes every location update on to MainTabHost.ensureLocation and uses nothing from the Location
 * argument itself.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationListener;

/** A new fix may give the located city: check it against the selected one. */
class LocationChangeListener implements LocationListener {
	private final MainTabHost host;

	LocationChangeListener(MainTabHost host) {
		this.host = host;
	}

	@Override
	public void onLocationChanged(Location location) {
		host.ensureLocation();
	}
}
