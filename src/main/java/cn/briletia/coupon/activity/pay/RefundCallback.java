/*
 * On a successful refund request the record is marked locally and handed to the confirmation
 * screen, which replaces the apply screen; a failure leaves the apply screen open.
 */
package cn.briletia.coupon.activity.pay;

import android.content.Intent;

import cn.briletia.api.model.CouponStatus;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;

/** The refund is asked for: the coupon waits for it, and the confirmation shows. */
class RefundCallback implements TaskCallback {
	private final RefundApplyActivity activity;

	RefundCallback(RefundApplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		// Set before the record goes into the intent, so RefundSubmitActivity receives it already
		// in the refund-in-process state.
		activity.couponRecord.status = CouponStatus.REFUND_IN_PROCESS;
		activity.startActivity(new Intent(activity, RefundSubmitActivity.class).putExtra("extra_coupon_record", activity.couponRecord));
		activity.finish();
	}

	@Override
	public void onFail(ApiTask task, Object result) {
	}
}
