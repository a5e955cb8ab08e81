/*
 * Static typed getters and setters on the "default_properties" preferences file, which is opened
 * again on each call. Every setter commits synchronously. Missing keys read as null for strings,
 * false (or the given default) for booleans, and 0 for longs. AppUtil and MiPushManager keep their
 * values here.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings, kept in one SharedPreferences file.
 */
public class DefaultProperties {
	private static final String PREF_NAME = "default_properties";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setIntPref(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static void setStringPref(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static String getStringPref(Context ctx, String key) {
		return prefs(ctx).getString(key, null);
	}

	public static void setBoolPref(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	/**
	 * Same as passing false as the default.
	 */
	public static boolean getBoolPref(Context ctx, String key) {
		return getBoolPref(ctx, key, false);
	}

	public static boolean getBoolPref(Context ctx, String key, boolean defValue) {
		return prefs(ctx).getBoolean(key, defValue);
	}

	public static void setLongPref(Context ctx, String key, long value) {
		prefs(ctx).edit().putLong(key, value).commit();
	}

	public static long getLongPref(Context ctx, String key) {
		return prefs(ctx).getLong(key, 0);
	}
}
