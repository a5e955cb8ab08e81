/*
 * Sends one request through TAuthTask with default cache flags, nothing added.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class SubmitWithdrawTask extends TAuthTask {

	public SubmitWithdrawTask(Context context, ApiRequestParam params) {
		super(context, params);
	}

}
