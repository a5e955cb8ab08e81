/*
 * Maps each footer and landing-dialog view to a fixed R.id; the context argument does not change
 * the result.
 */
package com.solsalio.view.res;

import android.content.Context;

import cn.briletia.coupon.R;

/** The views of the exchange list's footer and of the landing dialog. */
public class ViewIds {
	/**
	 * Shares the id time with the notification's progress text, which works because the two are in
	 * different layouts.
	 */
	public static int updateTime(Context c) { return R.id.time; }
	public static int loadingImage(Context c) { return R.id.loading; }
	public static int webView(Context c) { return R.id.web; }
	public static int closeButton(Context c) { return R.id.back; }
}
