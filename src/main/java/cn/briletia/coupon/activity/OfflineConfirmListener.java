/*
 * Calls BrandCoupons.executeOfflineDownload for whichever dialog button it is attached to; the
 * which argument is ignored.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

/** "继续下载" over a mobile connection. */
class OfflineConfirmListener implements DialogInterface.OnClickListener {
	private final BrandCoupons activity;

	OfflineConfirmListener(BrandCoupons activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.executeOfflineDownload();
	}
}
