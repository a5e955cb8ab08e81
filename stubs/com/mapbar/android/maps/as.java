/* Stand-in for the Mapbar map SDK (com.mapbar.android.maps, obfuscated names kept): a small renderer with only the members the app calls. */
package com.mapbar.android.maps;

/** An overlay item: a() title, b() snippet, c() point. */
public class as {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public as(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String a() {
		return title;
	}

	public String b() {
		return snippet;
	}

	public GeoPoint c() {
		return point;
	}
}
