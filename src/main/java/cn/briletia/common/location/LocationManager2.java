/*
 * Thin facade: every call goes to the per-application CityHolder, LocationHolder or CityFactory
 * afresh instead of caching, so answers always reflect the shared stores. getCurrentCity is the
 * same as getSelectedCity, and getCurrentLocation never returns null, filling a missing city id
 * from the selection.
 */
package cn.briletia.common.location;

import android.content.Context;

import java.util.List;

/**
 * The old screens' view of the cities: the selected city (the same store as {@link CityHolder}'s; the old
 * screens call it current or selected), the located city and the city list.
 */
public class LocationManager2 {
    private static LocationManager2 sInstance;

    private final Context mContext;

    /** The city list of the old screens. */
    public class CityList {
        public List<? extends ICity> getCities() {
            return CityFactory.getIns(mContext).getAllCities();
        }

        public ICity findCity(String name) {
            return CityFactory.getIns(mContext).getCity(name);
        }
    }

    private LocationManager2(Context context) {
        mContext = context;
    }

    public static synchronized LocationManager2 getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, as in each test, gets a new one)
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LocationManager2(app);
        }
        return sInstance;
    }

    public ICity getSelectedCity() {
        return CityHolder.getInstance(mContext).getSelectedCity();
    }

    public ICity getCurrentCity() {
        return getSelectedCity();
    }

    /** Selects the city (persisted, broadcast when it changes). */
    public void setCurrentCity(ICity city) {
        CityHolder.getInstance(mContext).setSelectedCity(city);
    }

    public ICity getLocatedCity() {
        return CityHolder.getInstance(mContext).getLocatedCity();
    }

    /** @return true once a fix has given a located city */
    public boolean isLocated() {
        // False before any fix, and also when the latest fix lay more than 150 km from every city
        // centre.
        return getLocatedCity() != null;
    }

    public CityList getCityList() {
        return new CityList();
    }

    /**
     * @return the latest fix, or (before one) an empty location; its city id falls back to the selected
     *         city's, then 1
     */
    public Location getCurrentLocation() {
        // The holder hands out a copy, so setting its city id below leaves the stored fix
        // untouched.
        Location location = LocationHolder.getSingleton(mContext).getLatestLocation();
        if (location == null) {
            // An empty location sits at 0,0, which Location.isValid reports as invalid.
            location = new Location();
        }
        if (location.getCityId() == 0) {
            ICity city = getSelectedCity();
            // With no fix and no choice the city id becomes 1; with no fix and a choice it becomes
            // that city's id.
            location.setCityId(city == null ? 1 : city.getId());
        }
        return location;
    }
}
