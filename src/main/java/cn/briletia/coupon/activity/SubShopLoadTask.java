/*
 * Fetches a brand's branches in a single request with a page size of 1000, so no further pages are
 * asked for. On result 1 they become items; otherwise items is left alone and the code is returned
 * to the callback.
 */
package cn.briletia.coupon.activity;

import cn.briletia.api.model.SubShop;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/** Loads all branches of a brand. */
class SubShopLoadTask extends CouponTask {
	private final int brandId;

	SubShopLoadTask(BrandSubShops activity, TaskCallback callback, String key, int brandId) {
		super(activity);
		setCallback(callback);
		this.brandId = brandId;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("sub_shops", "brand_id=" + brandId + "&page_size=1000");
		int result = json.getIntValue("result");
		if (result == 1) {
			items = json.getJSONArray("data").toJavaList(SubShop.class);
		}
		return result;
	}
}
