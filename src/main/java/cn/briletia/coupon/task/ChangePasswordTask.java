/*
 * Encodes the three values once, at construction, and sends them through AccountTask.call, which
 * adds the token; the task's result is the server's code.
 */
package cn.briletia.coupon.task;

import android.content.Context;

/** Changes the account's password (the server then ends its session). */
public class ChangePasswordTask extends AccountTask {
	private final String query;

	public ChangePasswordTask(Context context, String account, String oldPassword, String newPassword) {
		super(context);
		query = "account=" + encode(account) + "&old_password=" + encode(oldPassword) + "&new_password=" + encode(newPassword);
	}

	@Override
	protected Object load() throws Exception {
		return call("change_password", query);
	}
}
