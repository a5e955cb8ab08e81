/*
 * Loads typefaces from the app's assets on first request and hands back the cached instance for
 * each name afterwards, through one shared instance whose lookups are synchronized.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts by name for FontTextView: "fonts/NAME" (or NAME as given) from the assets, else the default font.
 */
public class TypefaceManager {
	private static TypefaceManager mIns;
	private final Context mContext;
	private final Map<String, Typeface> mFonts = new HashMap<String, Typeface>();

	public static synchronized TypefaceManager getIns(Context context) {
		if (mIns == null) {
			// Keeps the application context, so the shared instance does not hold on to the
			// calling screen.
			mIns = new TypefaceManager(context.getApplicationContext());
		}
		return mIns;
	}

	private TypefaceManager(Context context) {
		mContext = context;
	}

	public synchronized Typeface getFont(String name) {
		if (name == null) {
			return Typeface.DEFAULT;
		}
		Typeface tf = mFonts.get(name);
		if (tf == null) {
			try {
				// A name with a slash is used as an asset path as given; otherwise it is looked up
				// under fonts/, so "a.ttf" loads fonts/a.ttf.
				tf = Typeface.createFromAsset(mContext.getAssets(), name.contains("/") ? name : "fonts/" + name);
			} catch (RuntimeException e) {
				tf = Typeface.DEFAULT;
			}
			// Failures are cached as the default font too, so a missing asset is tried only once.
			mFonts.put(name, tf);
		}
		return tf;
	}
}
