/* Stand-in for the Mapbar map SDK (com.mapbar.android.maps, obfuscated names kept): a small renderer with only the members the app calls. */
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: a plain background with its overlays drawn over it, around a centre at a zoom level
 *.
 * A tap goes to the overlays, top first.
 */
public class MapView extends FrameLayout {
	int zoom = 12;
	GeoPoint center = new GeoPoint(39904200, 116407400);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final x controller = new x(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public x getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, Math.min(zoom, 24) * 0.66) / 360;
	}

	public Point toPixels(GeoPoint p) {
		double ppd = pixelsPerDegree();
		int px = (int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * ppd);
		int py = (int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * ppd);
		return new Point(px, py);
	}

	public GeoPoint fromPixels(int px, int py) {
		double ppd = pixelsPerDegree();
		return new GeoPoint((int) Math.round(center.getLatitudeE6() - (py - getHeight() / 2.0) / ppd * 1E6),
				(int) Math.round(center.getLongitudeE6() + (px - getWidth() / 2.0) / ppd * 1E6));
	}

	/**
	 * Unlike the Mapbar SDK, no map imagery is drawn beneath the overlays.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Each finished touch counts as a tap; unlike the Mapbar SDK's map, dragging never pans it
	 * here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}
}
