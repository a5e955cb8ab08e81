/*
 * Runs with a progress dialog. load sends the coupons and counts in the background and keeps the
 * reply's msg in a field, so onPostExecute can toast it on the UI thread; the reply's result value
 * becomes the task's result.
 */
package cn.briletia.coupon.activity.print;

import android.content.Context;

import cn.briletia.api.model.Coupon;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.task.CouponTask;
import cn.briletia.coupon.util.AppUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** E-mails the chosen coupons (ticketCounts of each) to AppUtil.getEmail and toasts the answer. */
class SendCouponsTask extends CouponTask {
	private final PrintConfirmActivity activity;
	private String msg;

	SendCouponsTask(Context context, PrintConfirmActivity activity) {
		super(context);
		this.activity = activity;
		setShowProgessDialog(true);
	}

	@Override
	protected Object load() throws Exception {
		JSONArray param = new JSONArray();
		List coupons = activity.getDataList();
		// Index i pairs getDataList with ticketCounts, so both must have the same order and
		// length; a coupon whose count is 0 is still sent.
		for (int i = 0; i < coupons.size(); ++i) {
			JSONObject item = new JSONObject();
			item.put("couponId", ((Coupon) coupons.get(i)).getId());
			item.put("count", activity.ticketCounts[i]);
			param.add(item);
		}
		// For one coupon with id 5 and count 2, param is [{"couponId":5,"count":2}] before
		// encoding.
		JSONObject json = request("send_coupons", "email=" + encode(AppUtil.getEmail(context)) + "&param=" + encode(param.toJSONString()));
		msg = json.getString("msg");
		return json.getIntValue("result");
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// msg stays null when the reply had none or load stopped before reading it, and the toast
		// then uses getCodeMsg's text for -1.
		CommonToast.makeText(context, msg != null ? msg : getCodeMsg(-1)).show();
	}
}
