/*
 * Measures a shop's distance from LocationService's current fix with the platform's distance
 * formula, and sorts shops by it.
 */
package cn.briletia.coupon.util;

import android.content.Context;

import cn.briletia.api.model.Shop;
import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shop helpers of the older screens.
 */
public class ShopUtil {

	/** Distance in metres from the current fix to the shop, or -1 without a fix. */
	public static float distanceTo(Context context, Shop shop) {
		Location location = LocationService.getInstance(context).getLocation();
		if (location == null) {
			return -1;
		}
		float[] result = new float[1];
		android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				shop.getLatitude(), shop.getLongitude(), result);
		return result[0];
	}

	/** Sorts shops nearest first; without a fix the order is kept. */
	public static void sortShops(final Context context, List shops) {
		// The fix is checked once up front; the comparator then measures both shops again on every
		// comparison.
		if (shops == null || LocationService.getInstance(context).getLocation() == null) {
			return;
		}
		Collections.sort(shops, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				// If the fix is lost mid-sort, every distance is -1 and the remaining comparisons
				// treat shops as equal.
				return Float.compare(distanceTo(context, (Shop) a), distanceTo(context, (Shop) b));
			}
		});
	}
}
