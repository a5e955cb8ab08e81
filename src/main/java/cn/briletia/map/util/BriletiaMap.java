/*
 * Declares the two interfaces a map screen is built from. IMapView wraps an AMap and its View and
 * receives the host activity's life-cycle calls. MapCallbacks is how the host supplies the
 * markers, the user's position, and the centre and zoom choices. The centre and zoom types are
 * MapUtils constants, and a null from onInitMarkerDatas leaves the markers already drawn in place.
 */
package cn.briletia.map.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.briletia.map.model.MapModels;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * The contracts between a map view and the screen that hosts it.
 */
public class BriletiaMap {

	/** A map view; the host activity forwards its life cycle to it. */
	public interface IMapView {
		public AMap getMap();

		public View getView();

		public void onActivityCreate(Bundle savedInstanceState);

		public void onActivityResume();

		public void onActivityPause();

		public void onActivitySaveInstanceState(Bundle outState);

		public void onActivityDestroy();

		public void onInit(Context app);
	}

	/** What the hosting screen tells the map view: its markers, the user's position, centre and zoom. */
	public interface MapCallbacks {
		public void onMapViewCreated();

		/** Whether the map itself adds a marker at getCurLoc(). */
		public boolean showLoactionIcon();

		/** The user's position, or null. */
		public LatLng getCurLoc();

		/** The markers to draw; null keeps the markers already drawn. */
		public List<MapModels.MarkerModel> onInitMarkerDatas();

		/** One of MapUtils.CENTER_TYPE_*. */
		public int initCenterType();

		/** One of MapUtils.ZOOM_TYPE_*. */
		public int initZoomType();
	}
}
