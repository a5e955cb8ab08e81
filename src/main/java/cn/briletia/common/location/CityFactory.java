/*
 * Loads the city table once per application context from two raw resources into one ordered list,
 * then groups that list by province in a single pass in the constructor, so both views share the
 * same City objects. Lookups by id, by name and by distance are linear scans of that list and
 * return the first match in file order. LocationHolder, CityHolder and LocationManager2 all reach
 * the table through getIns rather than keeping their own copy.
 */
package cn.briletia.common.location;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.briletia.coupon.R;

/**
 * The city list, read from res/raw/citylist (main cities, hot ones first) and res/raw/boroughlist (further
 * cities of each province); lines "id,name,province,latitude,longitude", '#' starts a comment.
 */
public class CityFactory {
    /**
     * Replaced whenever getIns sees a different application context; guarded by the class lock
     * that getIns holds.
     */
    private static CityFactory sIns;

    private final Context mAppContext;
    private final List<City> mCities = new ArrayList<City>();
    private final Map<String, List<City>> mByProvince = new LinkedHashMap<String, List<City>>();

    private CityFactory(Context context) {
        mAppContext = context;
        // citylist is read before boroughlist, so its cities come first in the list and win any id
        // or name lookup that matches a city in both files.
        read(context, R.raw.citylist);
        read(context, R.raw.boroughlist);
        // Grouping runs after both reads, so a province first met in boroughlist comes after every
        // province that appears in citylist.
        for (City city : mCities) {
            List<City> list = mByProvince.get(city.getProvince());
            if (list == null) {
                list = new ArrayList<City>();
                mByProvince.put(city.getProvince(), list);
            }
            list.add(city);
        }
    }

    public static synchronized CityFactory getIns(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new application, as in each test, gets a new one)
        if (sIns == null || sIns.mAppContext != app) {
            sIns = new CityFactory(app);
        }
        return sIns;
    }

    /**
     * A parse or IO failure stops this file at that line; cities added before it stay, and the
     * other file is still read.
     */
    private void read(Context context, int rawId) {
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    // Fields beyond the fifth are ignored, and a line with fewer than five is
                    // skipped without a log entry.
                    String[] f = line.split(",");
                    if (f.length < 5) {
                        continue;
                    }
                    mCities.add(new City(Integer.parseInt(f[0].trim()), f[1].trim(), f[2].trim(),
                            Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim())));
                }
            } finally {
                // Closing the reader also closes the raw resource stream it wraps.
                reader.close();
            }
        } catch (Exception e) {
            Log.e("CityFactory", "city list " + rawId + " unreadable", e);
        }
    }

    /** Every city in file order (the hot cities first). */
    public List<? extends ICity> getAllCities() {
        // A read-only view of the live list, not a copy.
        return Collections.unmodifiableList(mCities);
    }

    /** Province name to its cities, provinces in file order. */
    public Map<String, List<City>> getCityFilterbyProvince() {
        // The map built in the constructor; its lists hold the same City objects as getAllCities.
        return mByProvince;
    }

    /**
     * Returns the first city in file order with this id, or null when none has it.
     */
    public ICity getCity(int id) {
        for (City city : mCities) {
            if (city.getId() == id) {
                return city;
            }
        }
        return null;
    }

    /** @param name a city name, with or without the trailing "市" */
    public ICity getCity(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        // The length check keeps a lone "市" as it is instead of stripping it to an empty name; so
        // "X市" and "X" both find the city named "X".
        if (n.endsWith("市") && n.length() > 1) {
            n = n.substring(0, n.length() - 1);
        }
        for (City city : mCities) {
            if (city.getName().equals(n)) {
                return city;
            }
        }
        return null;
    }

    /** @return the city whose centre is nearest, within {@code maxMeters}, or null */
    public City findNearest(double latitude, double longitude, float maxMeters) {
        City nearest = null;
        // best starts at maxMeters so a city beyond it never wins; with <= a city exactly at
        // maxMeters matches, and on equal distances the later city in the list replaces the
        // earlier.
        float best = maxMeters;
        float[] result = new float[1];
        for (City city : mCities) {
            // distanceBetween writes the distance in metres into result[0]; one array is reused
            // for every city.
            android.location.Location.distanceBetween(latitude, longitude, city.getLatitude(),
                    city.getLongitude(), result);
            if (result[0] <= best) {
                best = result[0];
                nearest = city;
            }
        }
        return nearest;
    }
}
