/*
 * Submits FantongConfirmActivity's book behind a progress dialog, serialized with toString and
 * URL-encoded.
 */
package cn.briletia.coupon.activity.fantong;

import android.content.Context;

import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/** Sends the confirm screen's booking; isSuccess() once the server gave it a booking id. */
class BookSubmitTask extends CouponTask {
	private final FantongConfirmActivity activity;
	private int bookId;

	BookSubmitTask(Context context, FantongConfirmActivity activity) {
		super(context);
		this.activity = activity;
		setShowProgessDialog(true);
	}

	public boolean isSuccess() {
		// bookId stays 0 unless the result is 1 and the server returns a positive id, so an error
		// or a zero id reads as failure.
		return bookId > 0;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("book", "param=" + encode(activity.book.toString()));
		int result = json.getIntValue("result");
		if (result == 1) {
			bookId = json.getJSONObject("data").getIntValue("bookId");
		}
		return result;
	}
}
