/*
 * Runs on the main looper, so an Alipay result posted as message 0 from any thread can close the
 * progress and open PayResultActivity with the result string and the order id.
 */
package cn.briletia.coupon.activity.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Alipay's answer (what 0, obj = the result string) goes to the result screen. */
class PayHandler extends Handler {
	private final PayActivity activity;

	PayHandler(PayActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored.
		if (msg.what == 0) {
			activity.dismissProgress();
			Intent intent = new Intent(activity, PayResultActivity.class);
			intent.putExtra("extra_pay_data", (String) msg.obj);
			intent.putExtra("extra_order_id", activity.orderInfo.getOrderId());
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
