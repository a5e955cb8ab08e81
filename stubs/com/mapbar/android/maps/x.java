/* Stand-in for the Mapbar map SDK (com.mapbar.android.maps, obfuscated names kept): a small renderer with only the members the app calls. */
package com.mapbar.android.maps;

/** The map's controller: a(zoom level), b(centre). */
public class x {
	private final MapView mapView;

	x(MapView mapView) {
		this.mapView = mapView;
	}

	public void a(int zoom) {
		mapView.zoom = Math.max(1, Math.min(zoom, 24));
		mapView.invalidate();
	}

	public void b(GeoPoint center) {
		mapView.center = center;
		mapView.invalidate();
	}
}
