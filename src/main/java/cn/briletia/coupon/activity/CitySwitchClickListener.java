/*
 * Switches NearbyBrands to the located city when its prompt is tapped.
 */
package cn.briletia.coupon.activity;

import android.view.View;

import cn.briletia.common.location.City;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.coupon.util.CouponManager;

/** "点击切换到定位城市": the located city becomes the selected one; the change broadcast reloads. */
class CitySwitchClickListener implements View.OnClickListener {
	private final NearbyBrands activity;
	private final LocationManager2 manager;
	private final City city;

	CitySwitchClickListener(NearbyBrands activity, LocationManager2 manager, City city) {
		this.activity = activity;
		this.manager = manager;
		this.city = city;
	}

	@Override
	public void onClick(View v) {
		// The coupon cache is cleared first, so nothing cached for the old city is served once the
		// new city takes effect.
		CouponManager.getInstance().clearCache();
		manager.setCurrentCity(city);
	}
}
