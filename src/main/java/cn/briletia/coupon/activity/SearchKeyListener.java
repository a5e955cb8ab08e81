/*
 * On Enter release, hides the soft keyboard using the field's window token and consumes the event;
 * every other key, and the Enter press itself, pass through.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Enter in the search box closes the keyboard; the list is already filtered. */
class SearchKeyListener implements View.OnKeyListener {
	private final SwitchCity activity;

	SearchKeyListener(SwitchCity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acting only on ACTION_UP keeps one Enter from firing twice, since both down and up
		// arrive here.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
