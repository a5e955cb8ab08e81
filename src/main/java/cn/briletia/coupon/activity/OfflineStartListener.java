/*
 * Calls BrandCoupons.startOfflineDownload for whichever button fired; it keeps no state besides
 * the activity.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

/** "马上下载" after the first explanation. */
class OfflineStartListener implements DialogInterface.OnClickListener {
	private final BrandCoupons activity;

	OfflineStartListener(BrandCoupons activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startOfflineDownload();
	}
}
