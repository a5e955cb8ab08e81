/*
 * Ignores the intent's content; any broadcast it is registered for refreshes both the coupon badge
 * and the nearby badge of MainTabHost.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** New notices or the first visit of the nearby tab: the tab badges change. */
class NewMessageReceiver extends BroadcastReceiver {
	private final MainTabHost host;

	NewMessageReceiver(MainTabHost host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		host.refreshCouponBadge();
		host.refreshNearbyBadge();
	}
}
