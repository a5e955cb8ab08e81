/*
 * Requests the booking data for one brand by its id; getShopInfo and items are read once loading
 * is done.
 */
package cn.briletia.coupon.activity.fantong;

import android.content.Context;

import cn.briletia.coupon.model.FantongShopInfo;
import cn.briletia.coupon.model.FantongShopLocation;
import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/** Loads a brand's booking page: its picture and introduction, and its locations as the items. */
class ShopInfoTask extends CouponTask {
	private final int brandId;
	private FantongShopInfo shopInfo;

	ShopInfoTask(Context context, FantongActivity activity, int brandId) {
		super(context);
		this.brandId = brandId;
	}

	FantongShopInfo getShopInfo() {
		return shopInfo;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("fantong_shop", "brand_id=" + brandId);
		int result = json.getIntValue("result");
		// The info and the locations are both set only on result 1. Otherwise shopInfo stays null
		// and items is unchanged, so callers must check the result first.
		if (result == 1) {
			JSONObject data = json.getJSONObject("data");
			shopInfo = data.getObject("info", FantongShopInfo.class);
			items = data.getJSONArray("locations").toJavaList(FantongShopLocation.class);
		}
		return result;
	}
}
