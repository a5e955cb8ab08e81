/*
 * Thin readers and writers over DefaultProperties' settings file, plus a live connectivity check.
 * The Wi-Fi auto-connect flag defaults to off and push to on, so a fresh install has push enabled.
 * The contact and notice checks just reuse the e-mail and push values.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The older screens' user settings (e-mail, Wi-Fi auto-connect, push) and the network state.
 */
public class AppUtil {
	private static final String KEY_EMAIL = "pref_key_email";
	private static final String KEY_WIFI_OFF = "pref_key_wifi_off";
	private static final String KEY_PUSH_ON = "pref_key_push_on";
	private static final String KEY_WIFI_ENTERED = "pref_key_wifi_entered";

	public static String getEmail(Context ctx) {
		return DefaultProperties.getStringPref(ctx, KEY_EMAIL);
	}

	/** Stores the address that coupons are e-mailed to (set by the e-mail dialog). */
	public static void setEmail(Context ctx, String email) {
		DefaultProperties.setStringPref(ctx, KEY_EMAIL, email);
	}

	/** The contact offered with a feedback: the user's e-mail address, if any. */
	public static String getContact(Context ctx) {
		return getEmail(ctx);
	}

	public static boolean isWifiOff(Context ctx) {
		return DefaultProperties.getBoolPref(ctx, KEY_WIFI_OFF, false);
	}

	public static void setWifiOff(Context ctx, boolean off) {
		DefaultProperties.setBoolPref(ctx, KEY_WIFI_OFF, off);
	}

	public static boolean isPushOn(Context ctx) {
		return DefaultProperties.getBoolPref(ctx, KEY_PUSH_ON, true);
	}

	public static void setPushOn(Context ctx, boolean on) {
		DefaultProperties.setBoolPref(ctx, KEY_PUSH_ON, on);
	}

	/** Notices are shown while the push switch is on. */
	public static boolean isNoticeEnabled(Context ctx) {
		return isPushOn(ctx);
	}

	/**
	 * True until markWifiEntered() has stored the flag once; nothing here clears it again.
	 */
	public static boolean isFirstWifiEntry(Context ctx) {
		return !DefaultProperties.getBoolPref(ctx, KEY_WIFI_ENTERED, false);
	}

	public static void markWifiEntered(Context ctx) {
		DefaultProperties.setBoolPref(ctx, KEY_WIFI_ENTERED, true);
	}

	/**
	 * Asks the connectivity service for the active network on each call. No service or no active
	 * network counts as offline, and so does a network still connecting, since isConnected() is
	 * then false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
