/*
 * A lazily built single instance holding a map from city id to City. getCity returns null for an
 * id not in the map, which the pickers treat as supported.
 */
package cn.briletia.coupon.util;

import java.util.HashMap;
import java.util.Map;

import cn.briletia.coupon.model.City;

/**
 * Cache of the server's city records (with is_support), keyed by city id. A city it does not
 * know counts as supported by the city pickers.
 */
public class GlobalValue {
	private static GlobalValue sInstance;
	private final Map<Integer, City> mCities = new HashMap<Integer, City>();

	public static synchronized GlobalValue ins() {
		if (sInstance == null) {
			sInstance = new GlobalValue();
		}
		return sInstance;
	}

	public City getCity(int id) {
		return mCities.get(id);
	}
}
