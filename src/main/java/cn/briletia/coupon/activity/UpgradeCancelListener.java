/*
 * Handles the upgrade dialog's cancel button by dismissing the dialog; nothing is downloaded and
 * no state is recorded.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

/** "取消": closes the upgrade dialog. */
class UpgradeCancelListener implements DialogInterface.OnClickListener {
	private final MainTabHost host;

	UpgradeCancelListener(MainTabHost host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
