/*
 * Handles the end of a BrandLoader run for NearbyBrands. On success the page goes into the shared
 * request cache, then the list and header are updated. On failure only the list is updated and the
 * header is blanked.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.util.CouponManager;

/** Puts a page of nearby brands into the cached request and shows it. */
class BrandLoadCallback implements TaskCallback {
	private final NearbyBrands activity;

	BrandLoadCallback(NearbyBrands activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		BrandLoader loader = (BrandLoader) task;
		// The page is cached before onPageLoaded, so whatever the activity reads from the cache
		// already holds this page.
		CouponManager.getInstance().getRequest(-101).addPage(loader.page, loader.getItems(), loader.hasMore);
		activity.onPageLoaded(result);
		// The count is taken after onPageLoaded has run, so it reflects the list that call left:
		// 20 rows give "您附近有20家商户".
		activity.headerText.setText("您附近有" + activity.dataList.size() + "家商户");
	}

	@Override
	public void onFail(ApiTask task, Object result) {
		activity.onPageLoaded(result);
		activity.headerText.setText("");
	}
}
