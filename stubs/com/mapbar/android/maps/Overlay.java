/* Stand-in for the Mapbar map SDK (com.mapbar.android.maps, obfuscated names kept): a small renderer with only the members the app calls. */
package com.mapbar.android.maps;

import android.graphics.Canvas;

/** A layer drawn over the map; it may handle taps. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
