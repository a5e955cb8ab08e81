/*
 * A process-wide singleton that forwards analytics events and page views to MobclickAgent and
 * holds one SourceResolver. getInstance creates it lazily from the application context, and
 * release drops it so that the next getInstance builds a new one.
 */
package cn.briletia.coupon.app;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's statistics: events and pages go to Umeng.
 */
public class AppComponents {
	private static AppComponents mIns;

	/**
	 * The application context is kept rather than the caller's, since this instance outlives any
	 * one screen.
	 */
	public static synchronized AppComponents getInstance(Context context) {
		if (mIns == null) {
			mIns = new AppComponents(context.getApplicationContext());
		}
		return mIns;
	}

	private Context mContext;
	private SourceResolver mSourceResolver = new SourceResolver();

	private AppComponents(Context context) {
		mContext = context;
	}

	/**
	 * @param params the event's details as JSON text
	 */
	public void logEvent(String eventId, String params) {
		MobclickAgent.onEvent(mContext, eventId, params);
	}

	public void logPage(Class<?> page, String params) {
		// The event id is "p_" plus the class's simple name, so PurchasedCoupons is logged as
		// p_PurchasedCoupons.
		MobclickAgent.onEvent(mContext, "p_" + page.getSimpleName(), params);
	}

	public SourceResolver getSourceResolver() {
		return mSourceResolver;
	}

	/**
	 * Ends the session when the main screen goes: the next getInstance starts afresh.
	 */
	public void release() {
		// Locks the same class monitor as the static synchronized getInstance, so clearing the
		// instance and creating one never interleave.
		synchronized (AppComponents.class) {
			mIns = null;
		}
	}

	/**
	 * Turns the screen a request came from (its class name, extra "extra_from") into the source
	 * name the server counts.
	 */
	public static class SourceResolver {
		/**
		 * The match is case-sensitive and by prefix, so FavorList and PurchasedCoupons both give
		 * pocket, and null or any unmatched name gives other.
		 */
		public String resolve(String from) {
			if (from == null) {
				return "other";
			}
			if (from.startsWith("Sort")) {
				return "sort";
			}
			if (from.startsWith("Nearby")) {
				return "nearby";
			}
			if (from.startsWith("Favor") || from.startsWith("Purchased")) {
				return "pocket";
			}
			return "other";
		}
	}
}
