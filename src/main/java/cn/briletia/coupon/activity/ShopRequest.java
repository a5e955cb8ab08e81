/*
 * Asks the "shop" endpoint about one shopId. When result is 1, data is parsed into the Shop
 * returned by getShop; otherwise getShop stays null. The raw result code is returned in every
 * case.
 */
package cn.briletia.coupon.activity;

import android.content.Context;

import cn.briletia.api.model.Shop;
import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/**
 * Loads one shop (a coupon's branch) by id; the offline download runs it for each coupon's shop.
 */
public class ShopRequest extends CouponTask {
	private final int shopId;
	private Shop shop;

	public ShopRequest(Context context, int shopId) {
		super(context);
		this.shopId = shopId;
	}

	public Shop getShop() {
		return shop;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("shop", "shop_id=" + shopId);
		int result = json.getIntValue("result");
		if (result == 1) {
			shop = json.getObject("data", Shop.class);
		}
		return result;
	}
}
