/*
 * Holds the latest fix from LocationService as at most one item titled "我的位置" with an empty
 * snippet. size is 0 while there is no fix. update runs once in the constructor and again on each
 * new fix, rereading the service before calling populate.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationService;
import cn.briletia.coupon.util.MapUtil;

import com.mapbar.android.maps.as;
import com.mapbar.android.maps.t;

/** The user's position, as one item "我的位置" (none without a fix). */
class MyLocationOverlay extends t {
	private final Context context;
	private Location location;

	MyLocationOverlay(Context context, Drawable marker, CouponMapActivity activity) {
		super(marker);
		this.context = context;
		update();
	}

	/** Takes the current fix. */
	void update() {
		location = LocationService.getInstance(context).getLocation();
		populate();
	}

	@Override
	protected as createItem(int i) {
		return new as(MapUtil.fromLocation(location), "我的位置", "");
	}

	@Override
	public int size() {
		return location == null ? 0 : 1;
	}
}
