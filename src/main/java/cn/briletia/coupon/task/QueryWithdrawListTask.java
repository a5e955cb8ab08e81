/*
 * Sends one request through TAuthTask with default cache flags, nothing added.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class QueryWithdrawListTask extends TAuthTask {

	public QueryWithdrawListTask(Context context, ApiRequestParam params) {
		super(context, params);
	}
}
