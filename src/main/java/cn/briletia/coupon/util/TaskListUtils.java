/*
 * Builds a new list from the task list. It skips null entries and any task whose package is
 * installed while DownloadManager has no record for its download URL. A task whose app was
 * downloaded through the manager stays even when installed.
 */
package cn.briletia.coupon.util;

import android.content.Context;

import cn.briletia.common.util.PackageUtils;
import cn.briletia.coupon.download.DownloadManager;
import cn.briletia.coupon.model.TaskInfoList;

import java.util.ArrayList;
import java.util.List;

public class TaskListUtils {

	/**
	 * Drops the download tasks that cannot be earned here: those whose app was already on the
	 * phone before (installed, but never downloaded through a task). Returns null for null.
	 */
	public static List<TaskInfoList.TaskInfo> filterTask(Context context, TaskInfoList list) {
		if (list == null) {
			return null;
		}
		DownloadManager manager = DownloadManager.getIns(context);
		List<TaskInfoList.TaskInfo> res = new ArrayList<TaskInfoList.TaskInfo>();
		for (TaskInfoList.TaskInfo info : list) {
			if (info == null) {
				continue;
			}
			if (PackageUtils.isPackageInstalled(context, info.getBundle_id())
					&& manager.queryDownload(info.getDownload_url()) == null) {
				continue;
			}
			res.add(info);
		}
		return res;
	}
}
