/*
 * Maps each view of the download notification to a fixed R.id, which DownloadHandler uses to
 * update the notice.
 */
package com.solsalio.view.res;

import android.content.Context;

import cn.briletia.coupon.R;

/** The views of the download notification (layout exchange_notification). */
public class NotificationResIds {
	public static int progressBarId(Context c) { return R.id.progress; }
	/**
	 * The percentage text lives in the view with the id time, which DownloadHandler sets to
	 * "100%".
	 */
	public static int progressTextId(Context c) { return R.id.time; }
	public static int titleTextId(Context c) { return R.id.title; }
	public static int detailTextId(Context c) { return R.id.detail_content; }
	public static int iconId(Context c) { return R.id.icon; }
}
