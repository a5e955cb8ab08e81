/*
 * Converts degree coordinates to map points by scaling and rounding.
 */
package cn.briletia.coupon.util;

import cn.briletia.common.location.Location;

import com.mapbar.android.maps.GeoPoint;

/**
 * Mapbar map helpers: map points are in micro-degrees.
 */
public class MapUtil {

	public static GeoPoint toGeoPoint(double latitude, double longitude) {
		// Degrees times one million, rounded to the nearest integer: 31.2345678 becomes 31234568.
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	public static GeoPoint fromLocation(Location location) {
		return toGeoPoint(location.getLatitude(), location.getLongitude());
	}
}
