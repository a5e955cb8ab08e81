/*
 * Registers one platform listener on the network and GPS providers on first demand and turns each
 * platform fix into a Location tagged with the nearest city within 150 km. The fix and its city
 * are swapped together under the object lock, then every listener is told whether the city
 * changed, on the thread that delivered the fix: the main looper for provider updates, the
 * caller's thread for the cached fix used at start. Readers get copies, so the stored fix cannot
 * be altered from outside. stop drops the registration, and the next read or updateLocation
 * registers again.
 */
package cn.briletia.common.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the latest position fix (network and GPS providers) and the city it lies in (the located city), and
 * tells its listeners when they change. The listeners are called on the main thread.
 */
public class LocationHolder {
    private static final String TAG = "LocationHolder";
    /** A fix farther than this from every city centre has no located city. */
    private static final float MAX_CITY_DISTANCE = 150000f;
    /**
     * Provider hints: at most one update per 60000 ms and per 100 metres of movement.
     */
    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 100f;

    public interface OnAddressChangedListener {
        void onAddressChanged(boolean addressChanged, boolean cityChanged);
    }

    private static LocationHolder sSingleton;

    private final Context mContext;
    /**
     * Copy-on-write so notifyListeners can iterate while a listener adds or removes itself.
     */
    private final List<OnAddressChangedListener> mListeners = new CopyOnWriteArrayList<OnAddressChangedListener>();
    private Location mLatest;
    private ICity mLocatedCity;
    /**
     * True once at least one provider accepted a request; guarded by the object lock.
     */
    private boolean mListening;

    /**
     * A single instance, so removeUpdates detaches exactly the listener that was registered.
     */
    private final android.location.LocationListener mSystemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationHolder(Context context) {
        mContext = context;
    }

    public static synchronized LocationHolder getSingleton(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, as in each test, gets a new one)
        if (sSingleton == null || sSingleton.mContext != app) {
            sSingleton = new LocationHolder(app);
        }
        return sSingleton;
    }

    private LocationManager systemManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts following the providers (again, if an earlier start was refused). */
    private synchronized void ensureListening() {
        if (mListening) {
            return;
        }
        LocationManager lm = systemManager();
        if (lm == null) {
            return;
        }
        android.location.Location last = null;
        // Network is tried before GPS; a provider absent from the device is skipped, and a refused
        // one is logged without ending the loop.
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            try {
                if (!lm.getAllProviders().contains(provider)) {
                    continue;
                }
                lm.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, mSystemListener, Looper.getMainLooper());
                // Set as soon as one provider is accepted, so a later call returns early and does
                // not retry the other provider.
                mListening = true;
                android.location.Location l = lm.getLastKnownLocation(provider);
                // Keeps the newer of the cached fixes by time; e.g. network at t=100 and GPS at
                // t=90 keeps the network fix.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (SecurityException e) {
                Log.d(TAG, "no permission for " + provider);
            } catch (RuntimeException e) {
                Log.d(TAG, "provider " + provider + " failed", e);
            }
        }
        // Seeds the holder only when nothing is stored yet, so a cached fix never replaces a live
        // one; this call runs under the lock, which onNewLocation's own block re-enters.
        if (last != null && mLatest == null) {
            onNewLocation(last);
        }
    }

    /** Stops following the providers. */
    public synchronized void stop() {
        if (!mListening) {
            return;
        }
        try {
            systemManager().removeUpdates(mSystemListener);
        } catch (RuntimeException e) {
            Log.d(TAG, "stop failed", e);
        }
        // Cleared even if removal threw, so the next ensureListening registers again.
        mListening = false;
    }

    /**
     * Asks for a fresh fix.
     *
     * @param force  restart the providers even when already following them
     * @param notify tell the listeners of the last known fix at once
     */
    public void updateLocation(boolean force, boolean notify) {
        if (force) {
            stop();
        }
        ensureListening();
        // Reports false, false: no change, only that a fix is available.
        if (notify && mLatest != null) {
            notifyListeners(false, false);
        }
    }

    /** @return a copy of the latest fix, or null when there is none */
    public Location getLatestLocation() {
        // Reading also starts listening; the first call returns null only when no provider had a
        // cached fix.
        ensureListening();
        synchronized (this) {
            return mLatest == null ? null : copy(mLatest);
        }
    }

    /**
     * @param update ask for a fresh fix too
     * @return a copy of the latest fix, or null
     */
    public Location getLatestLocation(boolean update) {
        if (update) {
            updateLocation(false, false);
        }
        return getLatestLocation();
    }

    /** @return the city the latest fix lies in, or null */
    public synchronized ICity getLocatedCity() {
        return mLocatedCity;
    }

    public void addOnAddressChangedListener(OnAddressChangedListener l) {
        // A null listener or one already present by equals is ignored.
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeOnAddressChangedListener(OnAddressChangedListener l) {
        mListeners.remove(l);
    }

    void onNewLocation(android.location.Location location) {
        if (location == null) {
            return;
        }
        // Wrapped in a new object, so the platform's instance is not kept.
        Location fix = new Location(location);
        // The nearest-city scan runs before taking the lock.
        City city = CityFactory.getIns(mContext).findNearest(fix.getLatitude(), fix.getLongitude(),
                MAX_CITY_DISTANCE);
        fix.setCityId(city == null ? 0 : city.getId());
        boolean cityChanged;
        synchronized (this) {
            // Compared with the previous city by equals; a fix with no city after one with a city
            // counts as a change, two cityless fixes in a row do not.
            cityChanged = city == null ? mLocatedCity != null : !city.equals(mLocatedCity);
            mLatest = fix;
            mLocatedCity = city;
        }
        // Called after the inner block, so listeners run without this lock unless the call came
        // from ensureListening, which still holds it.
        notifyListeners(true, cityChanged);
    }

    private void notifyListeners(boolean addressChanged, boolean cityChanged) {
        for (OnAddressChangedListener l : mListeners) {
            l.onAddressChanged(addressChanged, cityChanged);
        }
    }

    /**
     * The copying constructor drops mCityId, so it is set again here.
     */
    private static Location copy(Location l) {
        Location c = new Location(l);
        c.setCityId(l.getCityId());
        return c;
    }
}
