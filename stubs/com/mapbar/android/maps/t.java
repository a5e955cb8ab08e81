/* Stand-in for the Mapbar map SDK (com.mapbar.android.maps, obfuscated names kept): a small renderer with only the members the app calls. */
package com.mapbar.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** An overlay of marker items; a(u) sets who is told of taps. */
public abstract class t extends Overlay {
	private final Drawable marker;
	private final List<as> items = new ArrayList<as>();
	private u listener;

	public t(Drawable marker) {
		this.marker = marker;
	}

	protected abstract as createItem(int i);

	public abstract int size();

	/** Builds the items again from createItem. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public as getItem(int i) {
		return items.get(i);
	}

	public void a(u listener) {
		this.listener = listener;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 24;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 24;
		for (as item : items) {
			Point p = mapView.toPixels(item.c());
			marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
			marker.draw(canvas);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		as hit = null;
		for (as item : items) {
			Point p = mapView.toPixels(item.c());
			if (Math.abs(p.x - tap.x) <= 24 && tap.y <= p.y && p.y - tap.y <= 48) {
				hit = item;
			}
		}
		if (listener != null) {
			listener.a(this, hit);
		}
		return hit != null;
	}
}
