/*
 * A Runnable that asks its footer bar to update the countdown once per run.
 */
package cn.briletia.coupon.widget;

/**
 * One tick of the footer bar's sale countdown.
 */
class RefreshCountdownTask implements Runnable {
	private final CouponFooterBar footer;

	RefreshCountdownTask(CouponFooterBar footer) {
		this.footer = footer;
	}

	@Override
	public void run() {
		footer.updateCountdown();
	}
}
