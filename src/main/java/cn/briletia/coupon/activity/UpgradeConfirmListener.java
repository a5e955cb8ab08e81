/*
 * Handles the upgrade dialog's confirm button.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

import cn.briletia.api.model.VersionInfo;
import cn.briletia.coupon.task.UpdateTask;
import cn.briletia.coupon.util.AppDataManager;

/** "更新": downloads the new version. */
class UpgradeConfirmListener implements DialogInterface.OnClickListener {
	private final MainTabHost host;

	UpgradeConfirmListener(MainTabHost host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog closes first. With no stored VersionInfo there is no URL, so nothing is
		// started.
		dialog.dismiss();
		VersionInfo info = AppDataManager.getInstance(host).getVersionInfo();
		if (info != null) {
			// The shared task gets the stored version's download URL and is executed right away.
			UpdateTask task = UpdateTask.getInstance(host);
			task.setDownloadUrl(info.getDownloadUrl());
			task.execute();
		}
	}
}
