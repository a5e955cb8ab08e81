/*
 * Starts the shared download task for the offered version, then closes UpdateActivity whatever
 * happened.
 */
package cn.briletia.coupon.activity;

import android.view.View;

import cn.briletia.api.model.VersionInfo;
import cn.briletia.coupon.task.UpdateTask;

/** UpdateActivity's button: downloads the new version's APK (with its progress notification). */
class UpdateClickListener implements View.OnClickListener {
	private final UpdateActivity activity;
	private final VersionInfo info;

	UpdateClickListener(UpdateActivity activity, VersionInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		UpdateTask task = UpdateTask.getInstance(activity.getApplicationContext());
		// An AsyncTask can be executed only once, so a task already running or finished is left
		// alone and the tap just closes the screen.
		if (task.getStatus() == android.os.AsyncTask.Status.PENDING) {
			task.setDownloadUrl(info.getDownloadUrl());
			task.execute();
		}
		activity.finish();
	}
}
