/*
 * Sends brand_id and the encoded params to coupons; on success the parsed list becomes items and
 * is stored under the brand in CouponManager.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.util.CouponManager;

import com.alibaba.fastjson.JSONObject;

/**
 * Loads a brand's coupons into CouponManager.
 */
public class CouponLoadTask extends CouponTask {
	private final String params;
	private final int brandId;

	public CouponLoadTask(Context context, String params, int brandId) {
		super(context);
		this.params = params;
		this.brandId = brandId;
	}

	/** The print screen's form: the coupons for a source type. */
	public CouponLoadTask(Context context, int sourceType, int brandId) {
		// Example: sourceType 3 gives params {"source":3}, which load then URL-encodes.
		this(context, "{\"source\":" + sourceType + "}", brandId);
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("coupons", "brand_id=" + brandId + "&param=" + encode(params));
		int result = json.getIntValue("result");
		// With any other code, items stays as it was and CouponManager is left untouched.
		if (result == 1) {
			items = json.getJSONArray("data").toJavaList(Coupon.class);
			CouponManager.getInstance().putCoupons(brandId, items);
		}
		return result;
	}
}
