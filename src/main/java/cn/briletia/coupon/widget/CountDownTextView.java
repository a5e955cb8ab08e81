/*
 * Shows a seconds countdown on a text view that stays disabled while counting; a Handler reposts
 * the view itself as the Runnable once a second, and reaching zero or calling stopCountDown
 * re-enables it with its idle label.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownTextView extends TextView implements Runnable {
	private Handler handler = new Handler();
	private int mTime;

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startCountDown(int second) {
		if (second <= 0) {
			stopCountDown();
			return;
		}
		mTime = second;
		this.setText(second + "\u79d2\u540e\u91cd\u8bd5");
		this.setEnabled(false);
		handler.postDelayed(this, 1000);
	}

	public void stopCountDown() {
		this.setEnabled(true);
		this.setText("\u6536\u542c\u9a8c\u8bc1\u7801");
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// Pre-decrement: starting at 3 shows 3, then 2, then 1, and the third tick hits 0 and
		// stops, so each value stays for one second.
		if (--mTime <= 0)
			stopCountDown();
		else {
			this.setText(mTime + "\u79d2\u540e\u91cd\u8bd5");
			handler.postDelayed(this, 1000);
		}
	}
}
