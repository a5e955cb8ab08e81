/*
 * A wrap-content popup without a background that schedules its own dismissal on the main thread
 * each time it drops down.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A short tip shown under a view that goes away by itself after the dismiss delay.
 */
public class TipPopup extends PopupWindow {
	private long dismissDelay = 2000L;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TipPopup(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With no background drawable, only the content view shows.
		setBackgroundDrawable(null);
	}

	public void setDismissDelay(long millis) {
		// Takes effect from the next showAsDropDown; a dismissal already scheduled keeps its old
		// delay.
		dismissDelay = millis;
	}

	@Override
	public void showAsDropDown(android.view.View anchor) {
		super.showAsDropDown(anchor);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked because the popup may already be gone when the delay ends.
				if (isShowing()) {
					dismiss();
				}
			}
		}, dismissDelay);
	}
}
