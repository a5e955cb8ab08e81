/*
 * A lazily created singleton that forwards events with or without a label to MobclickAgent;
 * release clears it so that the next getInstance builds a new one.
 */
package cn.briletia.coupon.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts the Wi-Fi screens' events (with an optional label) in Umeng.
 */
public class EventStats {
	private static EventStats mIns;

	public static synchronized EventStats getInstance(Context context) {
		if (mIns == null) {
			mIns = new EventStats(context.getApplicationContext());
		}
		return mIns;
	}

	private Context mContext;

	private EventStats(Context context) {
		mContext = context;
	}

	/**
	 * A null label uses the call without a label instead of passing null.
	 */
	public void onEvent(String eventId, String label) {
		if (label == null) {
			MobclickAgent.onEvent(mContext, eventId);
		} else {
			MobclickAgent.onEvent(mContext, eventId, label);
		}
	}

	public void release() {
		// Uses the class monitor, like the synchronized getInstance, so the two never interleave.
		synchronized (EventStats.class) {
			mIns = null;
		}
	}
}
