/*
 * Reloads NearbyBrands when the selected city changes.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Another city was selected: the nearby list is reloaded. */
class CityChangeReceiver extends BroadcastReceiver {
	private final NearbyBrands activity;

	CityChangeReceiver(NearbyBrands activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The list is cleared first, so the previous city's brands are not kept alongside the
		// reloaded ones.
		activity.dataList.clear();
		activity.refreshOnUiThread();
	}
}
