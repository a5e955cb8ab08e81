/*
 * Extends the platform fix with a city id carried beside the coordinates; the copying constructor
 * keeps the platform fields but not the city id, which starts at 0.
 */
package cn.briletia.common.location;

/**
 * A position fix; {@link #getCityId()} is the id of the city it lies in (0 when unknown).
 */
public class Location extends android.location.Location {
    private int mCityId;

    public Location() {
        super("briletia");
    }

    public Location(android.location.Location l) {
        super(l);
    }

    /** @return true when it holds real coordinates */
    public boolean isValid() {
        double lat = getLatitude();
        double lng = getLongitude();
        // Rejects exactly 0,0 as unset and any out-of-range value; e.g. 0,0 and 91,10 are invalid
        // while 0,10 is valid.
        return !(lat == 0 && lng == 0) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityId(int cityId) {
        mCityId = cityId;
    }
}
