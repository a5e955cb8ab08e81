/*
 * Handles the end of ShopLoadTask for BrandCoupons. Success stores the task's brand in the
 * activity and redraws its content; failure finishes the activity, so no page is left without a
 * brand.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.task.ShopLoadTask;

/** The brand opened by id has loaded: show it; a brand that can't be loaded closes the page. */
class ShopLoadCallback implements TaskCallback {
	private final BrandCoupons activity;

	ShopLoadCallback(BrandCoupons activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		activity.brand = ((ShopLoadTask) task).getBrand();
		activity.refreshContent();
	}

	@Override
	public void onFail(ApiTask task, Object result) {
		activity.finish();
	}
}
