/*
 * A single instance over the "coupon_prefs" file, a different file from DefaultProperties. Getters
 * take the default to return for a missing key. Setters commit synchronously, and the put methods
 * are aliases of the set methods, except putString, the only string writer.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and counters of the older screens, in one SharedPreferences file.
 */
public class PreferenceHelper {
	private static PreferenceHelper mIns;

	/**
	 * The first caller's application context is kept for the life of the process.
	 */
	public static synchronized PreferenceHelper getInstance(Context context) {
		if (mIns == null) {
			mIns = new PreferenceHelper(context.getApplicationContext());
		}
		return mIns;
	}

	private SharedPreferences mPrefs;

	private PreferenceHelper(Context context) {
		mPrefs = context.getSharedPreferences("coupon_prefs", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public void putInt(String key, int value) {
		setInt(key, value);
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		setBoolean(key, value);
	}
}
