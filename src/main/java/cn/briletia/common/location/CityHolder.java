/*
 * Keeps the chosen city as an id in private shared preferences and resolves it through CityFactory
 * on every read, so a missing or unknown id gives null. The located city is not stored here but
 * read from LocationHolder each time. Setting a city writes synchronously and broadcasts only when
 * the resolved city differs, and getCurrentDefaultCity prefers the choice over the fix.
 */
package cn.briletia.common.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The selected city (the one store of it, shared with {@link LocationManager2}) and the located city.
 * A change of the selected city is broadcast as {@link #ACTION_SELECTED_CITY_CHANGED}.
 */
public class CityHolder {
    public static final String ACTION_SELECTED_CITY_CHANGED = "action.briletia.selected_city_changed";
    private static final String PREFS = "common_location";
    private static final String KEY_SELECTED = "selected_city_id";

    private static CityHolder sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private CityHolder(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized CityHolder getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, as in each test, gets a new one)
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new CityHolder(app);
        }
        return sInstance;
    }

    public CityFactory getCityFactory() {
        return CityFactory.getIns(mContext);
    }

    /** @return the city the user is in, or null before a fix */
    public ICity getLocatedCity() {
        return LocationHolder.getSingleton(mContext).getLocatedCity();
    }

    /** @return the city the user chose, or null before the first choice */
    public ICity getSelectedCity() {
        // 0 marks no choice, so a stored id of 0 reads as nothing selected.
        int id = mPrefs.getInt(KEY_SELECTED, 0);
        return id == 0 ? null : getCityFactory().getCity(id);
    }

    public void setSelectedCity(ICity city) {
        // Read before the write so the comparison below sees the previous choice.
        ICity old = getSelectedCity();
        if (city == null) {
            // commit writes synchronously, so a receiver of the broadcast already reads the new
            // value.
            mPrefs.edit().remove(KEY_SELECTED).commit();
        } else {
            mPrefs.edit().putInt(KEY_SELECTED, city.getId()).commit();
        }
        // Goes through the city's equals; choosing the same city again sends nothing, and clearing
        // an empty choice sends nothing.
        if (city == null ? old != null : !city.equals(old)) {
            Intent intent = new Intent(ACTION_SELECTED_CITY_CHANGED);
            // The intent carries no extras; receivers read the new city with getSelectedCity.
            mContext.sendBroadcast(intent);
        }
    }

    /** @return the city the server requests are for: the selected one, else the located one, else null */
    public ICity getCurrentDefaultCity() {
        ICity city = getSelectedCity();
        return city != null ? city : getLocatedCity();
    }
}
