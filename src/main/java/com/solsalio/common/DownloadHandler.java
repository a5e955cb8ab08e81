/*
 * Runs on the main thread when a download finishes. It builds an install intent for the APK path
 * carried in the message and rewrites the download's notification in place to show completion,
 * with a tap opening the installer. It reads the notification, its id, the context, the app name
 * and the service's NotificationManager from the DownloadTask it was made for.
 */
package com.solsalio.common;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.solsalio.view.res.NotificationResIds;

import java.io.File;

/** A finished download (message.obj = the APK's path): the notice turns into "tap to install". */
class DownloadHandler extends Handler {
	private final DownloadTask task;

	DownloadHandler(DownloadTask task) {
		// Bound to the main looper, so the notification is updated on the main thread whichever
		// thread sends the message.
		super(Looper.getMainLooper());
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be the APK's path as a String.
		File apk = new File((String) msg.obj);
		Intent install = new Intent(Intent.ACTION_VIEW);
		try {
			install.setDataAndType(FileProvider.getUriForFile(task.context, task.context.getPackageName() + ".fileprovider", apk),
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			// If no content URI can be made, the failure is logged and the notice is still
			// switched to its finished state.
			AppLog.info(ExchangeConstants.LOG_TAG, "no install link for " + apk, e);
		}
		task.notification.contentView.setTextViewText(NotificationResIds.titleTextId(task.context), task.adName + " 下载完成，点击安装");
		task.notification.contentView.setProgressBar(NotificationResIds.progressBarId(task.context), 100, 100, false);
		task.notification.contentView.setTextViewText(NotificationResIds.progressTextId(task.context), "100%");
		// Using the notification id as the request code keeps each download's pending intent
		// separate. FLAG_UPDATE_CURRENT replaces the intent stored under that id, and newer
		// Android versions require a mutability flag such as FLAG_IMMUTABLE.
		task.notification.contentIntent = PendingIntent.getActivity(task.context, task.notificationId, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Auto-cancel removes the notice once it is tapped.
		task.notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		// Posting under the same id replaces the progress notice instead of adding a second one.
		task.service.notificationManager.notify(task.notificationId, task.notification);
	}
}
