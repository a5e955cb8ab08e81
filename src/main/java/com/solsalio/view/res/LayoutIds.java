/*
 * Maps each exchange view to a fixed layout resource of the host app; the context argument does
 * not change the result.
 */
package com.solsalio.view.res;

import android.content.Context;

import cn.briletia.coupon.R;

/** The exchange views' layouts in the host app. */
public class LayoutIds {
	public static int downloadNotificationLayout(Context c) { return R.layout.exchange_notification; }
	public static int listFooter(Context c) { return R.layout.exchange_footer; }
	public static int listItem(Context c) { return R.layout.more_item; }
	public static int landingDialog(Context c) { return R.layout.exchange_landing; }
}
