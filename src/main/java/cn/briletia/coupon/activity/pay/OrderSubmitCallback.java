/*
 * Continues after OrderActivity's submission. The order is saved locally first, then PayActivity
 * is opened with its order id under extra_order_id; a failed submission does nothing here.
 */
package cn.briletia.coupon.activity.pay;

import android.content.Intent;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;

/** The order is placed: it is recorded and paid. */
class OrderSubmitCallback implements TaskCallback {
	private final OrderActivity activity;

	OrderSubmitCallback(OrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		OrderRecorder.getInstance(activity).saveOrder(activity.orderInfo);
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("extra_order_id", activity.orderInfo.getOrderId());
		activity.startActivity(intent);
	}

	@Override
	public void onFail(ApiTask task, Object result) {
	}
}
