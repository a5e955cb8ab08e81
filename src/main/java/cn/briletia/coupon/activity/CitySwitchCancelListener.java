/*
 * Only closes the city switch dialog and changes nothing else, so the previously selected city
 * stays in use.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

/** "取消": keeps the selected city. */
class CitySwitchCancelListener implements DialogInterface.OnClickListener {
	private final MainTabHost host;

	CitySwitchCancelListener(MainTabHost host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
