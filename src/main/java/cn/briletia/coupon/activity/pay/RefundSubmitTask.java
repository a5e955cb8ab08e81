/*
 * Sends the refund request for one coupon record with the user's reason; the call's result code is
 * the task's result.
 */
package cn.briletia.coupon.activity.pay;

import android.content.Context;

import cn.briletia.api.model.CouponRecord;
import cn.briletia.coupon.task.AccountTask;

class RefundSubmitTask extends AccountTask {
	private final String reason;
	final CouponRecord record;

	RefundSubmitTask(Context context, String reason, CouponRecord record) {
		super(context);
		this.reason = reason;
		this.record = record;
	}

	@Override
	protected Object load() throws Exception {
		// Only the free-text reason goes through encode; the record id is numeric.
		return call("refund", "record_id=" + record.id + "&reason=" + encode(reason));
	}
}
