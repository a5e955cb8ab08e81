/*
 * Posted so that MainTabHost shows its city switch dialog on the UI thread.
 */
package cn.briletia.coupon.activity;

/** Runs the city check on the UI thread. */
final class CityCheckRunnable implements Runnable {
	private final MainTabHost host;

	CityCheckRunnable(MainTabHost host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.showCitySwitchDialog();
	}
}
