/*
 * Bridges LocationHolder's change callbacks to LocationListener callbacks on the main thread: it
 * registers itself with the holder once when built, then on each callback posts a task that reads
 * a fresh copy of the latest fix and hands it to every listener. Adding a listener also starts the
 * providers, refresh restarts them and stop halts them for every user of the shared holder.
 */
package cn.briletia.common.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The old screens' location job (a singleton over {@link LocationHolder}): gives the latest fix and tells its
 * listeners of new fixes, on the UI thread.
 */
public class LocationService implements LocationHolder.OnAddressChangedListener {
    private static LocationService sInstance;

    private final Context mContext;
    /**
     * Main-looper handler, so listeners run on the UI thread whatever thread the holder notified
     * on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> mListeners = new CopyOnWriteArrayList<LocationListener>();

    private LocationService(Context context) {
        mContext = context;
        // Registered once per instance; the holder ignores a second add of the same object.
        LocationHolder.getSingleton(context).addOnAddressChangedListener(this);
    }

    public static synchronized LocationService getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, as in each test, gets a new one)
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LocationService(app);
        }
        return sInstance;
    }

    /** @return the latest fix, or null */
    public Location getLocation() {
        return LocationHolder.getSingleton(mContext).getLatestLocation();
    }

    public void addListener(LocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        // Runs even for a duplicate or null listener, so every add makes sure the providers are
        // started.
        LocationHolder.getSingleton(mContext).updateLocation(false, false);
    }

    public void removeListener(LocationListener listener) {
        mListeners.remove(listener);
    }

    /** Asks for a fresh fix. */
    public void refresh() {
        // force true removes and then re-requests the provider updates.
        LocationHolder.getSingleton(mContext).updateLocation(true, false);
    }

    /** Stops following the position. */
    public void stop() {
        // Stops the shared holder, so every other user of LocationHolder stops getting fixes as
        // well.
        LocationHolder.getSingleton(mContext).stop();
    }

    @Override
    public void onAddressChanged(final boolean addressChanged, final boolean cityChanged) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The fix is read when the task runs, not when it was posted, so quick successive
                // callbacks may deliver the same newest fix more than once; the two flags are not
                // passed on.
                Location location = getLocation();
                if (location == null) {
                    return;
                }
                for (LocationListener l : mListeners) {
                    l.onLocationChanged(location);
                }
            }
        });
    }
}
