/*
 * Wraps the map SDK's view so a hosting activity can drive it through BriletiaMap.IMapView. The
 * activity forwards lifecycle calls; onActivityCreate gets the AMap, applies the stored settings
 * in init, then tells the callback. Marker models come from the callback in refreshMapData, are
 * added to the map and indexed by SDK marker id so marker and info-window clicks can find them.
 * Setters store each setting in a field and apply it at once only when the map exists, so values
 * set earlier take effect in init. Touch and camera events go to optional listeners and are
 * combined to detect a user drag, which OnMapMoveListener hears about when the centre moved far
 * enough.
 */
package cn.briletia.map.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.briletia.map.model.MapModels;
import cn.briletia.map.util.BriletiaMap;
import cn.briletia.map.util.MapUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapView extends MapView implements BriletiaMap.IMapView,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapTouchListener, AMap.OnCameraChangeListener {
	private Context mContext;
	private AMap mMap;
	private List<MapModels.MarkerModel> mMarkers = new ArrayList<MapModels.MarkerModel>();

	/**
	 * Filled only by addMarker and emptied only in refreshMapData, so it also holds the location
	 * marker that clearMap adds.
	 */
	private Map<String, MapModels.MarkerModel> mModelsByMarkerId = new HashMap<String, MapModels.MarkerModel>();

	private BriletiaMap.MapCallbacks mCallback = null;
	private int mMapType = AMap.MAP_TYPE_NORMAL;
	/**
	 * Traffic starts on; like the other UI flags it reaches the map in init or through its setter.
	 */
	private boolean mIsTrafficEnabled = true;
	private boolean mIsCompassEnabled = false;
	private boolean mIsZoomControlsEnabled = false;
	private boolean mIsScaleControlsEnabled = false;
	/**
	 * Passed as is to MapUtils.getZoomLevel by every zoom calculation here.
	 */
	private boolean mIsIgnoreMyLoc = false;
	private AMap.InfoWindowAdapter mDefaultAdapter;
	/**
	 * Zero means no icon chosen; setLocateIcon accepts only positive ids.
	 */
	private int mLocateIcon = 0;
	private int mLogoPosition = 0;

	private OnMapMoveListener mOnMapMoveListener;
	private AMap.OnMapTouchListener mOnMapTouchListener;
	private AMap.OnCameraChangeListener mOnCameraChangeListener;
	/**
	 * True while no finger is on the map: ACTION_DOWN clears it, ACTION_UP or ACTION_CANCEL sets
	 * it again.
	 */
	private boolean mIsUserOffMap = true;
	/**
	 * Set by ACTION_MOVE and reset when a finished camera change is counted as a drag, or by
	 * clearMapMoveStatus.
	 */
	private boolean mIsMapCameraChangedByUser = false;
	/**
	 * Centre captured at ACTION_DOWN; the end point is the camera target when the drag is counted.
	 */
	private LatLng mMapMoveStartPoint;
	private LatLng mMapMoveEndPoint;

	public AMapView(Context context) {
		super(context);
		mContext = context;
	}

	public AMapView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	public AMapView(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		mContext = context;
	}

	public AMapView(Context context, AMapOptions options) {
		super(context, options);
		mContext = context;
	}

	@Override
	public AMap getMap() {
		// The map is cached after the first success; an exception from the SDK is swallowed and
		// leaves null, so callers must allow for null.
		if (mMap == null) {
			try {
				mMap = super.getMap();
			} catch (Exception e) {

			}
		}
		return mMap;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		// The view's own onCreate runs before the map is fetched and configured; the callback
		// hears of creation only after init.
		onCreate(savedInstanceState);
		mMap = this.getMap();
		init();
		if (mCallback != null) {
			mCallback.onMapViewCreated();
		}
	}

	@Override
	public void onActivityResume() {
		onResume();
	}

	@Override
	public void onActivityPause() {
		onPause();
	}

	@Override
	public void onActivitySaveInstanceState(Bundle outState) {
		onSaveInstanceState(outState);
	}

	@Override
	public void onActivityDestroy() {
		onDestroy();
	}

	@Override
	public void onInit(Context app) {
		try{
			// Initialises the SDK with the given context; a failure is only printed, not rethrown.
			MapsInitializer.initialize(app);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The window is hidden before the model's callback runs; markers with no model in the
		// index are ignored.
		marker.hideInfoWindow();
		MapModels.MarkerModel model = mModelsByMarkerId.get(marker.getId());
		if (model != null && model.mPopupClickCbk != null) {
			model.mPopupClickCbk.onInfoWinClick(model.mData);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		MapModels.MarkerModel model = mModelsByMarkerId.get(marker.getId());
		if (model != null && model.mClickable) {
			marker.showInfoWindow();
		}
		// Returning true consumes every marker click, so the info window appears only for
		// clickable models.
		return true;
	}

	/**
	 * Registers this view for the four map events it relays; the adapter is set only when one was
	 * given, leaving the SDK default otherwise.
	 */
	private void init() {
		if (mMap != null) {
			mMap.setMapType(mMapType);
			mMap.setOnMarkerClickListener(this);
			mMap.setOnInfoWindowClickListener(this);
			mMap.setOnCameraChangeListener(this);
			mMap.setOnMapTouchListener(this);
			if (mDefaultAdapter != null) {
				mMap.setInfoWindowAdapter(mDefaultAdapter);
			}
			mMap.getUiSettings().setZoomControlsEnabled(mIsZoomControlsEnabled);
			mMap.setTrafficEnabled(mIsTrafficEnabled);
			mMap.getUiSettings().setCompassEnabled(mIsCompassEnabled);
			mMap.getUiSettings().setScaleControlsEnabled(mIsScaleControlsEnabled);
			mMap.getUiSettings().setLogoPosition(mLogoPosition);
		}
	}

	public void setCallback(BriletiaMap.MapCallbacks cbk) {
		mCallback = cbk;
	}

	// 路况信息显示功能
	public void setTrafficEnabled(boolean isTrafficEnabled) {
		mIsTrafficEnabled = isTrafficEnabled;
		if (mMap != null) {
			mMap.setTrafficEnabled(isTrafficEnabled);
		}
	}

	public void setMapType(int type) {
		mMapType = type;
		if (mMap != null) {
			mMap.setMapType(mMapType);
		}
	}

	public void setCompassEnabled(boolean isEnabled) {
		mIsCompassEnabled = isEnabled;
		if (mMap != null) {
			mMap.getUiSettings().setCompassEnabled(isEnabled);
		}
	}

	// 根据id获取点
	public MapModels.MarkerModel getMarkerModel(String id) {
		return mModelsByMarkerId.get(id);
	}

	public Marker getMarker(String id) {
		if (id != null) {
			// Fetches the map lazily, then matches the id against the markers getMapScreenMarkers
			// returns; a null id gives null.
			if (mMap == null) {
				mMap = getMap();
			}
			List<Marker> list = mMap.getMapScreenMarkers();
			for (Marker m : list) {
				if (m.getId().equals(id)) {
					return m;
				}
			}
		}
		return null;
	}

	public void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) {
		mDefaultAdapter = adapter;
		if (mMap != null) {
			mMap.setInfoWindowAdapter(adapter);
		}
	}

	public void setLocateIcon(int iconId) {
		// Zero or negative ids are ignored and the earlier icon stays.
		if (iconId > 0) {
			mLocateIcon = iconId;
		}
	}

	public void setMapLogoPosition(int position) {
		mLogoPosition = position;
		if (mMap != null) {
			mMap.getUiSettings().setLogoPosition(position);
		}
	}

	public void setCalculateZoomLevelIgnoreLoc(boolean flag) {
		mIsIgnoreMyLoc = flag;
	}

	// 添加点
	public Marker addMarker(MapModels.MarkerModel marker) {
		// With no map or no model nothing is added or indexed and null is returned.
		if (mMap != null && marker != null) {
			Marker mk = mMap.addMarker(marker.mOps);
			marker.mMarkerId = mk.getId();
			// Both the model and mModelsByMarkerId keep the SDK marker id, which the click callbacks use to
			// find the model.
			mModelsByMarkerId.put(mk.getId(), marker);
			return mk;
		}
		return null;
	}

	public void clearMap() {
		if (mMap != null) {
			this.mMap.clear();
			// Drag tracking is reset so a drag started before the clear is not reported.
			clearMapMoveStatus();

			// The location marker is re-added only when the callback asks for it, using the stored
			// icon and the callback's current location.
			if (mCallback != null && mCallback.showLoactionIcon()) {
				MapModels.MarkerModel locMarker = MapUtils.getMyLocationMarker(mContext, this.mLocateIcon,
						(mCallback == null ? null : mCallback.getCurLoc()));
				addMarker(locMarker);
			}

		}
	}


	public void refreshMapData(boolean isAutoZoom) {
		if (this.mMap != null && mCallback != null) {
			boolean needRefresh = false;
			// A null list keeps the previous models and re-adds them; needRefresh stays false, so
			// no auto zoom follows.
			List<MapModels.MarkerModel> newList = mCallback.onInitMarkerDatas();
			if (newList != null) {
				mMarkers.clear();
				mMarkers.addAll(newList);
				needRefresh = true;
			}
			// mModelsByMarkerId is cleared first, so the location marker that clearMap re-adds keeps its model
			// and clicks on it find it.
			mModelsByMarkerId.clear();
			clearMap();
			for (MapModels.MarkerModel marker : mMarkers) {
				addMarker(marker);
			}
			// Raised in a second pass after all markers exist, using the ids addMarker stored in
			// each model.
			for (MapModels.MarkerModel marker : mMarkers) {
				if (marker.mIsOnTop) {
					Marker m = getMarker(marker.mMarkerId);
					if (m != null) {
						m.setToTop();
					}
				}
			}
			if (needRefresh && isAutoZoom) {
				initMapZoom();
			}
		}
	}


	public void initMapZoom() {
		// The centre comes from the callback's centre type, falling back to a point MapUtils
		// derives from the markers and current location.
		LatLng curLoc = mCallback == null ? null : mCallback.getCurLoc();
		LatLng point = mCallback == null ? null : MapUtils.getCenterPoint(mContext, mCallback.initCenterType());
		if (point == null) {
			point = MapUtils.getDefaultCenterPoint(mContext, mMarkers, curLoc);
		}
		int zoomType = mCallback == null ? MapUtils.ZOOM_TYPE_DEFAULT : mCallback.initZoomType();
		float level = MapUtils.getZoomLevel(mContext, mMap, zoomType, mMarkers, mIsIgnoreMyLoc, curLoc);
		// CameraPosition takes target, zoom, tilt and bearing, so the camera ends flat and
		// north-up.
		CameraUpdate cUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(point, level, 0, 0));
		mMap.animateCamera(cUpdate);
	}


	public LatLng getMapCenterPoint() {
		return mMap == null ? null : mMap.getCameraPosition().target;
	}

	public float getMapZoom() {
		return mMap == null ? 0 : mMap.getCameraPosition().zoom;
	}

	public float getMaxZoom() {
		return mMap == null ? 0 : mMap.getMaxZoomLevel();
	}

	public float getMinZoom() {
		return mMap == null ? 0 : mMap.getMinZoomLevel();
	}

	public void setMapZoom(int zoomMode) {
		float zoom = MapUtils.getZoomLevel(mContext, mMap, zoomMode, mMarkers, mIsIgnoreMyLoc, (mCallback == null ? null : mCallback.getCurLoc()));
		setMapZoom(zoom);
	}

	public void setMapZoom(float zoom) {
		float max = getMaxZoom();
		float min = getMinZoom();
		// An out-of-range zoom does not move the camera: with max 19, a zoom of 20 only shows a
		// toast.
		if (zoom > max) {
			Toast.makeText(mContext, "已放大至最大级别", Toast.LENGTH_SHORT).show();
		} else if (zoom < min) {
			Toast.makeText(mContext, "已缩小至最小级别", Toast.LENGTH_SHORT).show();
		} else {
			mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
		}
	}

	public LatLng setMapCenter(LatLng point) {
		// Keeps the current zoom; the overload below clamps it to the map's range.
		return setMapCenter(point, getMapZoom());
	}

	public LatLng setMapCenter(LatLng point, float zoom) {
		if (point == null) {
			return null;
		}
		float max = getMaxZoom();
		float min = getMinZoom();
		// Clamped rather than refused: with max 19 and min 3, zoom 21 becomes 19 and zoom 1
		// becomes 3.
		if (zoom > max) {
			zoom = max;
		}
		if (zoom < min) {
			zoom = min;
		}
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
		return point;
	}

	public LatLng setMapCenter(LatLng point, int zoomMode) {
		float zoom = MapUtils.getZoomLevel(mContext, mMap, zoomMode, mMarkers, mIsIgnoreMyLoc, (mCallback == null ? null : mCallback.getCurLoc()));
		return setMapCenter(point, zoom);
	}

	public LatLng setMapCenter(int centerMode) {
		LatLng point = MapUtils.getCenterPoint(mContext, centerMode);
		return setMapCenter(point);
	}

	public boolean locate() {
		try {
			// Any exception while centring on the user's location, or a null location, gives
			// false.
			return setMapCenter(MapUtils.CENTER_TYPE_MY_LOCATION) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public float getScalePerPixel() {
		return this.getMap() != null ? this.getMap().getScalePerPixel() : 0f;
	}


	public void setOnMapMoveListener(OnMapMoveListener l) {
		mOnMapMoveListener = l;
	}

	public void setOnMapTouchListener(AMap.OnMapTouchListener l) {
		mOnMapTouchListener = l;
	}

	public void setOnCameraChangeListener(AMap.OnCameraChangeListener l) {
		mOnCameraChangeListener = l;
	}

	public void clearMapMoveStatus() {
		mIsMapCameraChangedByUser = false;
		mIsUserOffMap = true;
		mMapMoveStartPoint = null;
		mMapMoveEndPoint = null;
	}

	@Override
	public void onTouch(MotionEvent event) {
		// The view's own touch handling runs first, then the external listener, then drag
		// tracking.
		super.onTouchEvent(event);
		if (mOnMapTouchListener != null) {
			mOnMapTouchListener.onTouch(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMapMoveStartPoint = getMapCenterPoint();
				mIsUserOffMap = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsUserOffMap = true;
				break;
			case MotionEvent.ACTION_MOVE:
				mIsMapCameraChangedByUser = true;
				break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cp) {
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(cp);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cp) {
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChangeFinish(cp);
		}
		// Counts one drag only after the map moved and the finger left it; clearing the flag keeps
		// later camera moves from being reported again.
		if (mIsMapCameraChangedByUser && mIsUserOffMap) { // 拖动地图后，手指抬起，即认为是地图发生了一次人为拖动。
			mIsMapCameraChangedByUser = false;
			mMapMoveEndPoint = cp.target;
			notifyListenerIfMapMoved();
		}
	}

	private void notifyListenerIfMapMoved() {
		if (mOnMapMoveListener != null && mMapMoveStartPoint != null && mMapMoveEndPoint != null) {
			// The distance between start and end centres from calcDistance is multiplied by 1000
			// before comparing.
			double dis = 1000 * MapUtils.calcDistance(mMapMoveStartPoint.latitude, mMapMoveStartPoint.longitude,
					mMapMoveEndPoint.latitude, mMapMoveEndPoint.longitude);

			// Used only when no context is available to read the screen density.
			double density = 1.5; // 默认像素密度

			if (mContext != null) {
				density = mContext.getResources().getDisplayMetrics().density;
			}

			// The threshold is 80 dp measured in map scale, but never below 200: density 2 and
			// scale 5 per pixel give 800, while scale 1 gives 160, so 200 applies.
			double scale = Math.max(200, 80 * density * getScalePerPixel());
			if (dis > scale) {
				mOnMapMoveListener.onMapMove(dis);
			}
		}
	}

	/**
	 * Called from notifyListenerIfMapMoved with the scaled distance once a drag passes the
	 * threshold.
	 */
	public interface OnMapMoveListener {
		public void onMapMove(double xChangeMeters);
	}
}
