/*
 * Adds nothing to ImageLoadCallback: it is built from the same offline download task and coupon,
 * so a thumbnail is handled just like a picture.
 */
package cn.briletia.coupon.task;

import cn.briletia.api.model.Coupon;

/** The offline download of a coupon's thumbnail: a failure counts the coupon as failed, as for its picture. */
class ThumbnailLoadCallback extends ImageLoadCallback {

	ThumbnailLoadCallback(OfflineDownloadTask task, Coupon coupon) {
		super(task, coupon);
	}
}
