/*
 * Returns the host app's loading animation resource id; the context argument does not change the
 * result.
 */
package com.solsalio.view.res;

import android.content.Context;

import cn.briletia.coupon.R;

public class AnimIds {
	public static int loading(Context c) { return R.anim.exchange_loading; }
}
