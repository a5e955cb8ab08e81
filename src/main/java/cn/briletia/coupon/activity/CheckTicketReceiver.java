/*
 * Updates the coupon detail title bar's right button when the wallet answers a ticket check.
 * Answers that do not match the latest check for that ticket are ignored.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.briletia.coupon.R;

/**
 * The wallet's answer to the current page's ticket check (matched by its BOUNCE_ID): the button
 * shows whether the ticket is in the wallet (RESULT_CODE 0) or not.
 */
class CheckTicketReceiver extends BroadcastReceiver {
	private final CouponDetailsSlider activity;

	CheckTicketReceiver(CouponDetailsSlider activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String ticketId = intent.getStringExtra("TICKET_ID");
		String bounceId = intent.getStringExtra("BOUNCE_ID");
		// An answer counts only if its BOUNCE_ID equals the value ticketTimes holds for its
		// TICKET_ID, so answers to an older check are dropped. Nothing happens before the title
		// bar exists.
		if (activity.titleBar == null || bounceId == null || !bounceId.equals(activity.ticketTimes.get(ticketId))) {
			return;
		}
		// A missing RESULT_CODE reads as -1, so it shows the not-in-wallet background.
		boolean inWallet = intent.getIntExtra("RESULT_CODE", -1) == 0;
		activity.titleBar.setRightButtonBackground(inWallet ? R.drawable.coupon_detail_extra_button_bg2
				: R.drawable.coupon_detail_extra_button_bg);
	}
}
