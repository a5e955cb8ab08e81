/*
 * Refreshes SwitchCity's city views on each new fix. The fix argument itself is not passed on.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationListener;

/** A fix may give the located city: show it. */
class CityLocationListener implements LocationListener {
	private final SwitchCity activity;

	CityLocationListener(SwitchCity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.updateCityViews();
	}
}
