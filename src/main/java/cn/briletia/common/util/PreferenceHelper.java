/*
 * Wraps one SharedPreferences file as a singleton for each application. writePreferenceWithDate
 * stores the value under the key and the NTPTime clock under the key plus DATE_SUFFIX;
 * readPreferenceAndDate reads both back, and removePreference deletes both. writePreference sets
 * no date.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The store of API replies: each value is kept with the time (app clock) it was written.
 */
public class PreferenceHelper {
    private static final String NAME = "common_preference";
    /**
     * Appended to a key to name its timestamp entry: "news" gets "news_#date".
     */
    private static final String DATE_SUFFIX = "_#date";
    private static PreferenceHelper sHelper;

    private final Context mAppContext;
    private final SharedPreferences mPrefs;

    private PreferenceHelper(Context context) {
        mAppContext = context;
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getHelper(Context context) {
        // Storing the application context keeps the singleton from holding on to an Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, as in each test, gets a new one)
        if (sHelper == null || sHelper.mAppContext != app) {
            sHelper = new PreferenceHelper(app);
        }
        return sHelper;
    }

    public void writePreference(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void writePreferenceWithDate(String key, String value) {
        // Both entries go in one edit, so they are committed together. apply writes to disk
        // asynchronously.
        mPrefs.edit().putString(key, value).putLong(key + DATE_SUFFIX, NTPTime.currentTimeMillis()).apply();
    }

    public String readPreference(String key) {
        return mPrefs.getString(key, null);
    }

    /** @return the value or null; {@code outDate} (when given) gets the time it was written */
    public String readPreferenceAndDate(String key, Date outDate) {
        String value = mPrefs.getString(key, null);
        if (value != null && outDate != null) {
            // A value written without a date sets outDate to 0, the epoch. When there is no value,
            // outDate is left untouched.
            outDate.setTime(mPrefs.getLong(key + DATE_SUFFIX, 0));
        }
        return value;
    }

    public void removePreference(String key) {
        mPrefs.edit().remove(key).remove(key + DATE_SUFFIX).apply();
    }
}
