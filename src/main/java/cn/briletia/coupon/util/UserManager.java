/*
 * Persists the logged-in account as a JSON string in the app's string preferences and reads it
 * back on each request, through one shared instance.
 */
package cn.briletia.coupon.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;

/**
 * Keeps the account of the older screens' login (persisted) until logout.
 */
public class UserManager {
	private static final String KEY_USER = "pref_key_user_info";
	private static UserManager mIns;

	public static synchronized UserManager getInstance() {
		if (mIns == null) {
			mIns = new UserManager();
		}
		return mIns;
	}

	public synchronized UserInfo getUserInfo(Context ctx) {
		String json = DefaultProperties.getStringPref(ctx, KEY_USER);
		// Parses the stored JSON on every call, so each caller gets its own UserInfo; no stored
		// string means logged out.
		return json == null ? null : JSON.parseObject(json, UserInfo.class);
	}

	public boolean isLoggedIn(Context ctx) {
		// Logged in means a stored account can be read back.
		return getUserInfo(ctx) != null;
	}

	public synchronized void login(Context ctx, UserInfo user) {
		DefaultProperties.setStringPref(ctx, KEY_USER, JSON.toJSONString(user));
	}

	public synchronized void logout(Context ctx) {
		DefaultProperties.setStringPref(ctx, KEY_USER, null);
	}
}
