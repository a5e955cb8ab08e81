/*
 * Checks that CityHolder and LocationManager2 read and write one shared selected city, and that
 * CityHolder changes are announced by broadcast. It also checks that a simulated network location
 * reaches LocationService listeners and sets the located city while the selected city stays put.
 * The test runs against a fresh Robolectric application, so every value it sees starts from the
 * state this method creates.
 */
package cn.briletia.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.briletia.coupon.TestUtil;

/** One selected city for both generations, broadcast on change; the located city follows the fix. */
@RunWith(RobolectricTestRunner.class)
public class CityHolderTest {

    @Test
    public void selectedCityIsSharedAndBroadcastLocatedCityFollowsFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before any location object is built, so
        // LocationService may read positions from the system LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        CityHolder holder = CityHolder.getInstance(app);
        LocationManager2 old = LocationManager2.getInstance(app);
        // A fresh application has no selected city yet, so every later value comes from the calls
        // below.
        assertNull(old.getSelectedCity());

        // The old API looks the city up by its full name "上海市", while CityHolder reports the short
        // name "上海" for the same shared city.
        old.setCurrentCity(old.getCityList().findCity("上海市"));
        assertEquals("上海", holder.getSelectedCity().getCity());
        holder.setSelectedCity(holder.getCityFactory().getCity(3));
        holder.setSelectedCity(holder.getCityFactory().getCity("广州"));
        // Selecting by id 3 and then by name "广州" leaves id 3 current, so both calls pick the same
        // city.
        assertEquals(3, old.getCurrentCity().getId());
        int changes = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            changes += "action.briletia.selected_city_changed".equals(sent.getAction()) ? 1 : 0;
        }
        // Three selections were made across the two APIs, but exactly two selected-city broadcasts
        // are expected.
        assertEquals(2, changes);

        // The listener writes into a one-element array because a lambda cannot assign a local
        // variable.
        final Location[] told = new Location[1];
        LocationService.getInstance(app).addListener(l -> told[0] = l);
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.30);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestUtil.waitUntil(() -> told[0] != null);
        // The position 39.95, 116.30 maps to city id 1, named "北京", as the old API's located city.
        assertEquals(1, told[0].getCityId());
        assertEquals("北京", old.getLocatedCity().getName());
        // The default city remains the selected id 3, so locating never overrides a selection.
        assertEquals(3, holder.getCurrentDefaultCity().getId());
    }
}
