/*
 * Finishes a page load for SortBrands. On success, the loader's page is stored under its category
 * in CouponManager before the grid's refresh indicator stops and the activity is told. On failure
 * nothing is stored, but the same two steps still run.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.util.CouponManager;

/** Puts a loaded page into the category's cached request and shows it. */
class SortBrandLoadCallback implements TaskCallback {
	private final SortBrands activity;
	private final SortBrandLoader loader;

	SortBrandLoadCallback(SortBrands activity, SortBrandLoader loader) {
		this.activity = activity;
		this.loader = loader;
	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		CouponManager.getInstance().getRequest(loader.sortId).addPage(loader.page, loader.getItems(), loader.hasMore);
		activity.gridView.finishRefresh();
		activity.onPageLoaded(result);
	}

	@Override
	public void onFail(ApiTask task, Object result) {
		activity.gridView.finishRefresh();
		activity.onPageLoaded(result);
	}
}
