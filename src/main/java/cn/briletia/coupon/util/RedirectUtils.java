/*
 * Hands the link unchanged to WebOpener.open, which decides how it is opened.
 */
package cn.briletia.coupon.util;

import android.content.Context;

/**
 * Opens a pushed link: a web address in the app's web page, any other link (an in-app
 * "BDcoupon://" link) through the screen that handles it.
 */
public class RedirectUtils {

	public static void redirect(Context context, String url) {
		WebOpener.open(context, url);
	}
}
