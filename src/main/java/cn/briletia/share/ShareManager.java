/*
 * Serves one process-wide ShareManager, which only creates a ShareController for each activity and
 * channel asked for.
 */
package cn.briletia.share;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point of sharing: hands out a controller for a channel.
 */
public class ShareManager {
	private static ShareManager mIns;
	private final Context mContext;

	/**
	 * Synchronized so two threads cannot create two instances. It keeps the application context,
	 * so no activity is held by the singleton.
	 */
	public static synchronized ShareManager getInstance(Context context) {
		if (mIns == null) {
			mIns = new ShareManager(context.getApplicationContext());
		}
		return mIns;
	}

	private ShareManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns a new controller on every call; controllers hold no shared state.
	 */
	public ShareController getController(Activity activity, ShareChannel channel) {
		return new ShareController(activity, channel);
	}
}
