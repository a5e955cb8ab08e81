/*
 * Holds the marker data passed to the map views: AMap MarkerOptions built once in the constructor,
 * plus flags, a tap callback and an arbitrary payload carried with each marker.
 */
package cn.briletia.map.model;

import android.graphics.Bitmap;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Data models drawn by the map views.
 */
public class MapModels {

	/** Called when the info window of a marker is tapped, with the marker's data. */
	public interface OnPopupClickListener {
		public void onInfoWinClick(Object data);
	}

	/**
	 * One marker: its AMap options (position, icon, title, snippet) and how the map treats it.
	 * mMarkerId is set by the map view when the marker is added.
	 */
	public static class MarkerModel {
		/**
		 * The options used to add the marker; the setters below change them in place.
		 */
		public MarkerOptions mOps;
		public String mMarkerId;
		/** A clickable marker opens its info window when tapped. */
		public boolean mClickable;
		/** Drawn above the other markers. */
		public boolean mIsOnTop;
		public OnPopupClickListener mPopupClickCbk;
		public Object mData;

		public MarkerModel(double lat, double lng, int iconRes) {
			// A clickable marker at the given position with the resource icon and no title,
			// snippet, callback or data, not on top and not draggable.
			this(lat, lng, iconRes, null, null, null, null, null, true, false, false, null);
		}

		/**
		 * @param icon     a bitmap icon, used instead of iconRes when not null
		 * @param iconView a view drawn as the icon, used when icon is null
		 */
		public MarkerModel(double lat, double lng, int iconRes, Bitmap icon, View iconView,
				OnPopupClickListener popupClickCbk, String title, String snippet, boolean clickable,
				boolean isOnTop, boolean draggable, Object data) {
			mOps = new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet(snippet)
					.draggable(draggable);
			// Icon precedence is bitmap, then view, then a positive resource id; with none of
			// them, the options keep AMap's default marker icon.
			BitmapDescriptor descriptor = null;
			if (icon != null) {
				descriptor = BitmapDescriptorFactory.fromBitmap(icon);
			} else if (iconView != null) {
				descriptor = BitmapDescriptorFactory.fromView(iconView);
			} else if (iconRes > 0) {
				descriptor = BitmapDescriptorFactory.fromResource(iconRes);
			}
			if (descriptor != null) {
				mOps.icon(descriptor);
			}
			mPopupClickCbk = popupClickCbk;
			mClickable = clickable;
			mIsOnTop = isOnTop;
			mData = data;
		}

		public LatLng getPosition() {
			return mOps.getPosition();
		}

		public void setTitle(String title) {
			mOps.title(title);
		}

		public void setContent(String content) {
			mOps.snippet(content);
		}
	}
}
