package cn.briletia.common.location;

/**
 * Told by {@link LocationService} of each new fix, on the UI thread (the located city is read from
 * {@link LocationManager2#getLocatedCity()}).
 */
public interface LocationListener {
    /**
     * Each listener gets the same Location copy in one dispatch.
     */
    void onLocationChanged(Location location);
}
