/*
 * Works out where a map view starts and what it shows: a centre point, a zoom level fitted to the
 * markers' bounding box, a marker for the user's position, and distances in kilometres.
 * getZoomLevel and getDefaultCenterPoint both build their box through getBounds from the
 * MarkerOptions positions, and fall back to fixed defaults when there is nothing to bound.
 * startNavigation stands apart: it hands a destination to an external app, stepping down to more
 * general choices when one is missing.
 */
package cn.briletia.map.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationHolder;
import cn.briletia.map.model.MapModels;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

/**
 * Centre, zoom, distance and navigation helpers for the map views.
 */
public class MapUtils {
	/** Centre on the user's latest position. */
	public static final int CENTER_TYPE_MY_LOCATION = 0;
	/** Centre on the markers (getCenterPoint gives null, so the default centre is used). */
	public static final int CENTER_TYPE_MARKERS = 1;
	/** A fixed street-level zoom. */
	public static final int ZOOM_TYPE_DEFAULT = 1;
	/** The zoom that shows every marker. */
	public static final int ZOOM_TYPE_ALL_MARKERS = 8;

	public static final float DEFAULT_ZOOM_LEVEL = 16f;
	/** Used when there is neither a marker nor a position: the centre of Beijing. */
	public static final LatLng DEFAULT_CENTER = new LatLng(39.908692, 116.397477);

	/** A marker at the user's position, or null when there is none. */
	public static MapModels.MarkerModel getMyLocationMarker(Context context, int iconRes, LatLng cur) {
		// With no position there is nothing to mark, so the caller gets null and must skip the
		// marker.
		if (cur == null) {
			return null;
		}
		return new MapModels.MarkerModel(cur.latitude, cur.longitude, iconRes);
	}

	/** The centre for a centre type, or null when the type gives none. */
	public static LatLng getCenterPoint(Context context, int centerType) {
		// Only the my-location type can give a point, and only when the latest fix is valid;
		// CENTER_TYPE_MARKERS and any unknown type return null. So do a missing or invalid fix.
		if (centerType == CENTER_TYPE_MY_LOCATION) {
			Location loc = LocationHolder.getSingleton(context).getLatestLocation();
			if (loc != null && loc.isValid()) {
				return new LatLng(loc.getLatitude(), loc.getLongitude());
			}
		}
		return null;
	}

	/** The middle of the markers' bounds; else the user's position; else DEFAULT_CENTER. */
	public static LatLng getDefaultCenterPoint(Context context, List<MapModels.MarkerModel> markers, LatLng cur) {
		// Passing null keeps the user's position out of the box, so cur is used only when no
		// marker has a position.
		LatLngBounds bounds = getBounds(markers, null);
		if (bounds != null) {
			// Takes the arithmetic middle of the box: markers at (39.0, 116.0) and (40.0, 117.0)
			// give (39.5, 116.5).
			return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		}
		return cur != null ? cur : DEFAULT_CENTER;
	}

	/**
	 * ZOOM_TYPE_ALL_MARKERS: the level that shows all markers (and the user's position unless
	 * ignoreMyLoc), never closer than DEFAULT_ZOOM_LEVEL; other types: DEFAULT_ZOOM_LEVEL.
	 */
	public static float getZoomLevel(Context context, AMap map, int zoomType, List<MapModels.MarkerModel> markers,
			boolean ignoreMyLoc, LatLng cur) {
		float level = DEFAULT_ZOOM_LEVEL;
		if (zoomType == ZOOM_TYPE_ALL_MARKERS) {
			LatLngBounds bounds = getBounds(markers, ignoreMyLoc ? null : cur);
			// A box that is a single point (one marker, or all at the same spot) has no span to
			// fit, so the level stays at DEFAULT_ZOOM_LEVEL.
			if (bounds != null && !bounds.southwest.equals(bounds.northeast)) {
				level = zoomToSpan(map, bounds);
			}
		}
		if (map != null) {
			// Clamps into the map's own range. With no map there is no clamping, and the level may
			// then be any value up to 16.
			level = Math.max(map.getMinZoomLevel(), Math.min(map.getMaxZoomLevel(), level));
		}
		return level;
	}

	/**
	 * Returns the level that fits the box, never above DEFAULT_ZOOM_LEVEL. It asks the map first
	 * and uses the tile formula below when there is no map, the map call throws, or it gives zero
	 * or less.
	 */
	private static float zoomToSpan(AMap map, LatLngBounds bounds) {
		float level = 0;
		if (map != null) {
			try {
				level = map.getZoomToSpanLevel(bounds.southwest, bounds.northeast);
			} catch (Exception e) {
				level = 0;
			}
		}
		if (level <= 0) {
			// Without a laid-out map: a 256 px tile spans 40075 km at level 0, and the span
			// should fill about 600 px.
			double meters = 1000 * calcDistance(bounds.southwest.latitude, bounds.southwest.longitude,
					bounds.northeast.latitude, bounds.northeast.longitude);
			// Worked example: a 10 km diagonal gives log2(40075016 × 600 / 256 / 10000) =
			// log2(9392.6) ≈ 13.2. A 100 m diagonal gives about 19.8, which the cap below brings
			// down to 16. The max with 1 keeps the divisor from reaching zero.
			level = (float) (Math.log(40075016.0 * 600 / 256 / Math.max(meters, 1)) / Math.log(2));
		}
		return Math.min(level, DEFAULT_ZOOM_LEVEL);
	}

	/**
	 * Includes every marker that has a position, plus cur when given; null markers, null options
	 * and null positions are skipped. Returns null rather than building from nothing, and callers
	 * treat that null as "no box".
	 */
	private static LatLngBounds getBounds(List<MapModels.MarkerModel> markers, LatLng cur) {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		boolean empty = true;
		if (markers != null) {
			for (MapModels.MarkerModel m : markers) {
				if (m != null && m.mOps != null && m.mOps.getPosition() != null) {
					builder.include(m.mOps.getPosition());
					empty = false;
				}
			}
		}
		if (cur != null) {
			builder.include(cur);
			empty = false;
		}
		return empty ? null : builder.build();
	}

	/** The straight-line distance in kilometres. */
	public static double calcDistance(double lat1, double lng1, double lat2, double lng2) {
		// calculateLineDistance gives metres, so 1500 m comes back as 1.5.
		return AMapUtils.calculateLineDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2)) / 1000.0;
	}

	/**
	 * Navigation to a point in the AMap (Gaode) app; without it, in any map app through a geo:
	 * link; without any map app, a toast.
	 */
	public static void startNavigation(Context context, double lat, double lng, String name) {
		// A null name becomes empty, so the links below never carry the text "null".
		String poi = name == null ? "" : name;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
				+ Uri.encode(context.getPackageName()) + "&poiname=" + Uri.encode(poi) + "&lat=" + lat + "&lon="
				+ lng + "&dev=0&style=2"));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Tying the intent to that package makes startActivity throw ActivityNotFoundException
		// when the app is absent, which triggers the geo: fallback.
		intent.setPackage("com.autonavi.minimap");
		// NEW_TASK is needed because context may be an application context, and starting an
		// activity from outside an Activity requires it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + ","
					+ lng + "(" + Uri.encode(poi) + ")"));
			geo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(geo);
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
