/*
 * A singleton for each application that stores lists in its own preferences file. putList writes
 * the list into a Parcel, marshals it to bytes and stores them as Base64 text; getList reverses
 * these steps. Elements must be types that Parcel.writeList accepts, and getList needs a class
 * whose loader can find the stored classes.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Log;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Lists of Parcelable items kept in preferences (as a marshalled Parcel in Base64).
 */
public class PrefsUtils {
    private static final String NAME = "common_prefs_utils";
    private static PrefsUtils sInstance;

    private final Context mAppContext;
    private final SharedPreferences mPrefs;

    private PrefsUtils(Context context) {
        mAppContext = context;
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsUtils getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, as in each test, gets a new one)
        if (sInstance == null || sInstance.mAppContext != app) {
            sInstance = new PrefsUtils(app);
        }
        return sInstance;
    }

    /** @return the stored list, or null when there is none */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(Class<T> cls, String key) {
        // A missing key gives null. A stored empty list reads back as an empty list, not null.
        String str = mPrefs.getString(key, null);
        if (str == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.getDecoder().decode(str);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end, so it must be reset before reading.
            parcel.setDataPosition(0);
            List<T> list = new ArrayList<T>();
            // cls is used only for its class loader; elements are not checked against it.
            parcel.readList(list, cls.getClassLoader());
            return list;
        } catch (Exception e) {
            // Corrupt text or unreadable data gives null, the same result as a missing key.
            Log.d("PrefsUtils", "read list failed", e);
            return null;
        } finally {
            // Parcels come from a pool and are recycled on every path.
            parcel.recycle();
        }
    }

    public void putList(String key, List<?> list) {
        if (list == null) {
            // A null list deletes the key, so getList then returns null.
            mPrefs.edit().remove(key).apply();
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(list);
            mPrefs.edit().putString(key, Base64.getEncoder().encodeToString(parcel.marshall())).apply();
        } finally {
            parcel.recycle();
        }
    }
}
