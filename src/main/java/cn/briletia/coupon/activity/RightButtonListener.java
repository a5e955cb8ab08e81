/*
 * Decides in a fixed order: the install flag first, then whether the slider already holds a
 * ticketId, and only then loading the slider's walletData through its walletUtil.
 */
package cn.briletia.coupon.activity;

import android.view.View;

import cn.briletia.coupon.samsungwallet.SWalletUtil;

/**
 * The wallet button: without the wallet app it offers to install it; a coupon already in the wallet
 * opens there; otherwise the coupon is added to the wallet as a ticket.
 */
class RightButtonListener implements View.OnClickListener {
	private final CouponDetailsSlider activity;
	/**
	 * Fixed when the listener is built, so this instance never sees a later install.
	 */
	private final boolean installed;

	RightButtonListener(CouponDetailsSlider activity, boolean installed) {
		this.activity = activity;
		this.installed = installed;
	}

	@Override
	public void onClick(View v) {
		if (!installed) {
			SWalletUtil.installWallet(activity);
		} else if (activity.ticketId != null) {
			SWalletUtil.viewInSWalletApp(activity, activity.ticketId);
		} else {
			activity.walletUtil.loadToWallet(activity, activity.walletData);
		}
	}
}
