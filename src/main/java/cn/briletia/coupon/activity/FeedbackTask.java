/*
 * Posts the feedback text and contact while a progress dialog shows, then passes the server's code
 * and message on for display.
 */
package cn.briletia.coupon.activity;

import android.content.Context;

import cn.briletia.coupon.task.CouponTask;

/** Sends a feedback (old/feedback: content, contact); toasts the server's answer. */
class FeedbackTask extends CouponTask {
	private final String content, contact;

	FeedbackTask(Context context, String content, String contact) {
		super(context);
		this.content = content;
		this.contact = contact;
		setShowProgessDialog(true);
	}

	@Override
	protected Object load() throws Exception {
		com.alibaba.fastjson.JSONObject o = request("feedback", "content=" + encode(content) + "&contact=" + encode(contact));
		// The code and message are stored and display is switched on inside load, so the message
		// is shown whatever the code.
		setCodeMsg(o.getIntValue("result"), o.getString("msg"));
		setShowCodeMsg(true);
		return o.getIntValue("result");
	}
}
