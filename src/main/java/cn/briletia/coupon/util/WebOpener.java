/*
 * Turns a link into an Intent and starts it from any context, after filling in the screen width
 * placeholder.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import cn.briletia.coupon.activity.WebViewActivity;

/**
 * Opens a link of the older screens: a web page in the app's web view (mode 1) or the browser
 * (mode 0), any other link (an app command) through the screen that handles it.
 */
public class WebOpener {

	public static void open(Context ctx, String url) {
		open(ctx, url, null, 1);
	}

	public static void open(Context ctx, String url, int mode) {
		open(ctx, url, null, mode);
	}

	public static void open(Context ctx, String url, String title, int mode) {
		if (url == null) {
			return;
		}
		// Replaces every {screen_width} with the display width in pixels, e.g. 1080, before the
		// link is classified.
		url = url.replace("{screen_width}",
				"" + ctx.getResources().getDisplayMetrics().widthPixels);
		Intent intent;
		// Only http or https links with a non-zero mode go to WebViewActivity; mode 0 sends them
		// to an outside viewer.
		if (URLUtil.isNetworkUrl(url) && mode != 0) {
			intent = new Intent(ctx, WebViewActivity.class);
			intent.putExtra("extra_url", url);
			intent.putExtra("extra_title", title);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Non-web links are limited to this app's own package, so only its screens can handle
			// them.
			if (!URLUtil.isNetworkUrl(url)) {
				intent.setPackage(ctx.getPackageName());
			}
		}
		// Lets a context that is not an activity start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			// A link nothing can handle is logged and dropped instead of crashing the caller.
			e.printStackTrace();
		}
	}
}
