/*
 * Places one marker per entry of the given shop list, at its latitude and longitude, with the name
 * as title and the address as snippet. size and createItem index into the same list that was
 * passed in, and populate runs once in the constructor.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.briletia.api.model.Shop;
import cn.briletia.coupon.util.MapUtil;

import com.mapbar.android.maps.as;
import com.mapbar.android.maps.t;

import java.util.List;

/** One marker per shop: its name and address. */
class ShopsOverlay extends t {
	private final List shops;

	ShopsOverlay(Context context, Drawable marker, List shops) {
		super(marker);
		this.shops = shops;
		populate();
	}

	@Override
	protected as createItem(int i) {
		Shop shop = (Shop) shops.get(i);
		return new as(MapUtil.toGeoPoint(shop.getLatitude(), shop.getLongitude()), shop.getName(), shop.getAddress());
	}

	@Override
	public int size() {
		return shops.size();
	}
}
