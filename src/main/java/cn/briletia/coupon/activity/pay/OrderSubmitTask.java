/*
 * Sends the order request for orderInfo's coupon and quantity, and on success stores the server's
 * pay data back into orderInfo for the chosen channel, so the caller reads the pay info from
 * orderInfo once the task is done.
 */
package cn.briletia.coupon.activity.pay;

import android.content.Context;

import cn.briletia.api.model.AlipayInfo;
import cn.briletia.api.model.UnionPayInfo;
import cn.briletia.coupon.task.AccountTask;

import com.alibaba.fastjson.JSONObject;

/** Places the order on the server; its answer is the order's pay info for the chosen channel. */
class OrderSubmitTask extends AccountTask {
	final OrderRecorder.OrderInfo orderInfo;

	OrderSubmitTask(Context context, OrderActivity activity, OrderRecorder.OrderInfo orderInfo) {
		super(context);
		this.orderInfo = orderInfo;
	}

	@Override
	protected Object load() throws Exception {
		// Any payType other than PAYTYPE_ALIPAY is sent as unionpay.
		boolean alipay = orderInfo.payType == OrderRecorder.OrderInfo.PAYTYPE_ALIPAY;
		int code = call("order", "coupon_id=" + orderInfo.getCouponId() + "&quantity=" + orderInfo.quantity
				+ "&pay_type=" + (alipay ? "alipay" : "unionpay"));
		// Only code 1 touches orderInfo, and then exactly one of the two pay fields is set and the
		// other is nulled; other codes leave both as they were.
		if (code == 1) {
			orderInfo.alipayInfo = alipay ? ((JSONObject) data).toJavaObject(AlipayInfo.class) : null;
			orderInfo.unionpayInfo = alipay ? null : ((JSONObject) data).toJavaObject(UnionPayInfo.class);
		}
		return code;
	}
}
