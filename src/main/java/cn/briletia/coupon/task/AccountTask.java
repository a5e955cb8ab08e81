/*
 * Subclasses pass a query to call, which adds the token and leaves the reply's data in data for
 * them to read.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.coupon.util.UserInfo;
import cn.briletia.coupon.util.UserManager;

import com.alibaba.fastjson.JSONObject;

/**
 * An account request of the older screens (pocket, purchase): sends the logged-in user's token,
 * keeps the reply's "data" and toasts the server's message for its code.
 */
public abstract class AccountTask extends CouponTask {
	protected Object data;
	private final UserInfo user;

	public AccountTask(Context context) {
		super(context);
		user = UserManager.getInstance().getUserInfo(context);
		setShowCodeMsg(true);
	}

	protected int call(String path, String query) throws Exception {
		// The user is read once, at construction; with no one logged in, no token is added.
		JSONObject r = request(path, query + (user == null ? "" : "&token=" + encode(user.token)));
		int code = r.getIntValue("result");
		// A message already set for this code is kept rather than overwritten.
		if (getCodeMsg(code) == null) {
			setCodeMsg(code, r.getString("msg"));
		}
		data = r.get("data");
		return code;
	}
}
