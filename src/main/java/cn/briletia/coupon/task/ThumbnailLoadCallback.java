package cn.briletia.coupon.task;

import cn.briletia.api.model.Coupon;
import cn.briletia.common.loader.ResourceLoader;

import java.io.File;

/** The offline download of a coupon's thumbnail: a failure counts the coupon as failed. */
class ThumbnailLoadCallback implements ResourceLoader.Callback {
	private final OfflineDownloadTask task;
	private final Coupon coupon;

	ThumbnailLoadCallback(OfflineDownloadTask task, Coupon coupon) {
		this.task = task;
		this.coupon = coupon;
	}

	@Override
	public void onLoaded(String url, File file) {
	}

	@Override
	public void onFailed(String url) {
		synchronized (task.failedIds) {
			task.failedIds.add(coupon.getId());
		}
	}
}
