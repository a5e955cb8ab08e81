package cn.briletia.coupon.activity.pay;

import android.content.DialogInterface;

/**
 * The dialog's confirm button submits the order; submitOrder runs whatever button index arrives.
 */
class ConfirmOrderListener implements DialogInterface.OnClickListener {
	private final OrderActivity activity;

	ConfirmOrderListener(OrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.submitOrder();
	}
}
