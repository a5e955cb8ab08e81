/*
 * Confirms the switch dialog: closes it, empties the coupon cache, then makes the located city
 * current.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

import cn.briletia.common.location.City;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.coupon.util.CouponManager;

/** "切换": the located city becomes the selected city. */
class CitySwitchConfirmListener implements DialogInterface.OnClickListener {
	private final MainTabHost host;
	private final City city;

	CitySwitchConfirmListener(MainTabHost host, City city) {
		this.host = host;
		this.city = city;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Clearing before setCurrentCity means data loaded for the new city never meets pages
		// cached for the old one.
		CouponManager.getInstance().clearCache();
		LocationManager2.getInstance(host).setCurrentCity(city);
	}
}
