/*
 * Sends the account and password to login through AccountTask.call, which leaves the reply's data
 * for getUserInfo to convert.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.coupon.util.UserInfo;

import com.alibaba.fastjson.JSONObject;

/** Logs the account in with its password; the account is kept in getUserInfo(). */
public class PasswordLoginTask extends AccountTask {
	private final String account, password;

	public PasswordLoginTask(Context context, String account, String password) {
		super(context);
		this.account = account;
		this.password = password;
	}

	@Override
	protected Object load() throws Exception {
		return call("login", "account=" + encode(account) + "&password=" + encode(password));
	}

	public UserInfo getUserInfo() {
		// Expects data to be a JSON object, so call this only after load returned 1; with no data
		// the cast gives null and the call throws.
		return ((JSONObject) data).toJavaObject(UserInfo.class);
	}
}
