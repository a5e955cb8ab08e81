/*
 * Requests one page of a category's brands. The parsed list goes in items and the server's
 * has_more flag in hasMore, for SortBrandLoadCallback to read.
 */
package cn.briletia.coupon.activity;

import cn.briletia.api.model.Brand;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/** Loads one page of a category's brands. */
class SortBrandLoader extends CouponTask {
	final int sortId;
	final int page;
	boolean hasMore;
	private final String body;
	private final int pageSize;

	SortBrandLoader(SortBrands activity, TaskCallback callback, String url, int sortId, int page) {
		super(activity);
		setCallback(callback);
		this.sortId = sortId;
		this.page = page;
		// The body and page size are captured when the task is built, so the request reflects the
		// activity's state at that moment.
		this.body = activity.buildRequestBody();
		this.pageSize = activity.pageInfo.getPageSize();
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("sort_brands", "page=" + page + "&page_size=" + pageSize + "&param=" + encode(body));
		int result = json.getIntValue("result");
		// On any result other than 1, items and hasMore are left as they were, and hasMore stays
		// false.
		if (result == 1) {
			items = json.getJSONArray("data").toJavaList(Brand.class);
			hasMore = json.getBooleanValue("has_more");
		}
		return result;
	}
}
