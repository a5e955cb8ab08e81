/*
 * Keeps a text bubble as a child of the MapView, hidden until showPopup places it. showPopup turns
 * a GeoPoint into screen pixels, measures the bubble and places its bottom centre yOffset pixels
 * above the point. An animation, when one is set, plays on each show.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.briletia.coupon.R;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;

/** The bubble over a tapped marker: its title and snippet, placed above the point. */
class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final TextView popup;
	private Animation animation;

	PopupOverlay(Context context, CouponMapActivity activity, MapView mapView) {
		this.mapView = mapView;
		popup = (TextView) View.inflate(context, R.layout.map_popup, null);
		popup.setVisibility(View.GONE);
		mapView.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void setPopupAnimation(Animation animation) {
		this.animation = animation;
	}

	void setPopupText(String title, String snippet) {
		// A null or empty snippet gives the title alone; otherwise the result is "title\nsnippet",
		// for example "Shop" and "Road 1" give "Shop\nRoad 1".
		popup.setText(snippet == null || snippet.length() == 0 ? title : title + "\n" + snippet);
	}

	void showPopup(GeoPoint point, int yOffset) {
		Point p = mapView.toPixels(point);
		// Unspecified specs give the natural size even before layout. For example, a point at
		// (200, 300) with width 100, height 40 and yOffset 30 gives a translation of (150, 230).
		popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popup.setTranslationX(p.x - popup.getMeasuredWidth() / 2f);
		popup.setTranslationY(p.y - yOffset - popup.getMeasuredHeight());
		popup.setVisibility(View.VISIBLE);
		if (animation != null) {
			popup.startAnimation(animation);
		}
	}

	void hidePopup() {
		popup.setVisibility(View.GONE);
	}

	boolean isShowing() {
		return popup.getVisibility() == View.VISIBLE;
	}

	CharSequence getText() {
		return popup.getText();
	}
}
