/*
 * Runs one page request for the nearby brands and keeps what the callback needs: the page number,
 * the decoded shops, whether more pages exist, and the fix the request was made for. The callback
 * reads these fields after load has finished.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationService;
import cn.briletia.coupon.model.NShop;
import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/**
 * Loads one page of the brands near the current fix, nearest first. Without a fix the result is
 * 18; the server answers 312 when the fix lies in another city than the selected one and 12 when
 * nothing is near.
 */
class BrandLoader extends CouponTask {
	final int page;
	boolean hasMore;
	private final Location location;

	BrandLoader(NearbyBrands activity, int page) {
		super(activity);
		this.page = page;
		// The fix is taken once, at construction, so getLocation reports the same fix however the
		// service changes while the request runs.
		this.location = LocationService.getInstance(activity).getLocation();
	}

	/** The fix this query used. */
	Location getLocation() {
		return location;
	}

	@Override
	protected Object load() throws Exception {
		if (location == null) {
			return 18;
		}
		JSONObject json = request("nearby", "page=" + page);
		int result = json.getIntValue("result");
		// items and hasMore are filled only on code 1; any other code leaves items untouched and
		// hasMore false.
		if (result == 1) {
			items = json.getJSONArray("data").toJavaList(NShop.class);
			hasMore = json.getBooleanValue("has_more");
		}
		return result;
	}
}
