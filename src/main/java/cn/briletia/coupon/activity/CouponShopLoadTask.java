/*
 * Requests one page of a brand's branches that accept a given coupon, keeps them as SubShop items
 * and returns the server's result code.
 */
package cn.briletia.coupon.activity;

import cn.briletia.api.model.SubShop;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/** Loads the branches of a brand where one coupon can be used. */
class CouponShopLoadTask extends CouponTask {
	private final int page;
	private final int brandId;
	private final int couponId;

	CouponShopLoadTask(CouponSubShops activity, TaskCallback callback, int page, int brandId, int couponId) {
		super(activity);
		// The callback is set at construction, so it is in place before the task can run.
		setCallback(callback);
		this.page = page;
		this.brandId = brandId;
		this.couponId = couponId;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("sub_shops", "brand_id=" + brandId + "&coupon_id=" + couponId + "&page=" + page);
		int result = json.getIntValue("result");
		// items is filled only on code 1.
		if (result == 1) {
			items = json.getJSONArray("data").toJavaList(SubShop.class);
		}
		return result;
	}
}
