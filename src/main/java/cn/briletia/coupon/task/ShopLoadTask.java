/*
 * Fetches one brand from the server's "brand" call with its id. When the reply's result is 1, it
 * keeps the brand both here for getBrand() and in CouponManager's brand cache. load() returns the
 * result code either way.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.api.model.Brand;
import cn.briletia.coupon.util.CouponManager;

import com.alibaba.fastjson.JSONObject;

/**
 * Loads one brand by id into CouponManager; getBrand() gives it.
 */
public class ShopLoadTask extends CouponTask {
	private final int brandId;
	private Brand brand;

	public ShopLoadTask(Context context, int brandId) {
		super(context);
		this.brandId = brandId;
	}

	public Brand getBrand() {
		return brand;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("brand", "brand_id=" + brandId);
		int result = json.getIntValue("result");
		// Any other result leaves brand null, so callers read getBrand() only after a result of 1.
		if (result == 1) {
			brand = json.getObject("data", Brand.class);
			CouponManager.getInstance().putBrand(brand);
		}
		return result;
	}
}
