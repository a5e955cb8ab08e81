/*
 * After a successful refresh the empty tips hide, the cache reloads and the pager is built again,
 * in that order. A failure passes the result code to onLoadError, or -1 when the result is not an
 * Integer.
 */
package cn.briletia.coupon.activity.profile;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;

class RefreshCallback implements TaskCallback {
    private final PurchasedCoupons activity;

    RefreshCallback(PurchasedCoupons activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiTask task, Object result) {
        activity.hideEmptyTips();
        activity.refreshCache();
        activity.setupPager();
    }

    @Override
    public void onFail(ApiTask task, Object result) {
        activity.onLoadError(task, result instanceof Integer ? (Integer) result : -1);
    }
}
