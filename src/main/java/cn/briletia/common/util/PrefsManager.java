/*
 * A singleton for each application over its own preferences file. It marks a key by storing the
 * current app-clock time as text. getValue and getFlag return that text or null, and markValue,
 * markFlag and setFlag all write the same entry, so the aliases are interchangeable.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * "Shown once" markers: every getter reads and every setter writes the same store.
 */
public class PrefsManager {
    private static final String NAME = "common_prefs_manager";
    private static PrefsManager sInstance;

    private final Context mAppContext;
    private final SharedPreferences mPrefs;

    private PrefsManager(Context context) {
        mAppContext = context;
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsManager getInstance(Context context) {
        // The application context is stored so the singleton never holds an Activity. The identity
        // check creates a new instance when the application object changes.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, as in each test, gets a new one)
        if (sInstance == null || sInstance.mAppContext != app) {
            sInstance = new PrefsManager(app);
        }
        return sInstance;
    }

    /** @return the marker, or null when it is not set */
    public String getValue(String key) {
        return mPrefs.getString(key, null);
    }

    public void markValue(String key) {
        // Marking a key again replaces the stored time with the new one.
        mPrefs.edit().putString(key, String.valueOf(NTPTime.currentTimeMillis())).apply();
    }

    public String getFlag(String key) {
        return getValue(key);
    }

    public void markFlag(String key) {
        markValue(key);
    }

    public void setFlag(String key) {
        markValue(key);
    }
}
