/*
 * Reacts to city broadcasts on behalf of SortList.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The selected city changed (or its banners arrived): show its name and reload its categories. */
class SortCityReceiver extends BroadcastReceiver {
	private final SortList activity;

	SortCityReceiver(SortList activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The city name is refreshed for every broadcast. Only the selected_city_changed action
		// also reloads the categories and then calls reload, so other actions update just the
		// label.
		activity.updateCityName();
		if ("action.briletia.selected_city_changed".equals(intent.getAction())) {
			activity.loadSortList();
			activity.reload();
		}
	}
}
