/*
 * Exercises the older start-up flow, the switch-city screen and the tab host, and supplies static
 * helpers that OldBrandsTest also uses. cleanInstall nulls singleton fields by reflection through
 * TestUtil.clearStatic, clears the coupon cache, re-arms MainTabHost's first location check and
 * starts CouponServer, because static fields outlive each test's application in the same JVM.
 * selectCity, setFix and versions arrange the state a screen reads when it is created, so they run
 * before the activity is built. Tests follow navigation through the intents ShadowActivity
 * captured and build each next screen themselves from those intents.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.briletia.api.model.VersionInfo;
import cn.briletia.common.location.CityHolder;
import cn.briletia.coupon.TestUtil;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.AppDataManager;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.stubserver.CouponServer;

/** Older generation: Main → SwitchCity → the four tabs, the switch-city screen, the tab host's dialogs and exit. */
@RunWith(RobolectricTestRunner.class)
public class OldMainTest {
    /** A clean install: the singletons of an earlier test's application are dropped, the stand-in server runs. */
    static Application cleanInstall() {
        // Every singleton that may hold the previous application or its selected city is cleared;
        // one left behind would hand a test stale context and data.
        TestUtil.clearStatic(cn.briletia.common.location.LocationHolder.class, "sSingleton");
        TestUtil.clearStatic(cn.briletia.common.location.LocationService.class, "sInstance");
        TestUtil.clearStatic(LocationManager2.class, "sInstance");
        TestUtil.clearStatic(CityHolder.class, "sInstance");
        TestUtil.clearStatic(cn.briletia.common.util.PrefsManager.class, "sInstance");
        TestUtil.clearStatic(cn.briletia.coupon.util.PreferenceHelper.class, "mIns");
        TestUtil.clearStatic(CouponDao.class, "instance");
        CouponManager.getInstance().clearCache();
        // The flag is static, so a host from an earlier test would already have used it up;
        // setting it back makes the tab host run its location check again.
        MainTabHost.firstLocationCheck = true;
        CouponServer.start();
        return RuntimeEnvironment.getApplication();
    }

    /** Selects city 1 北京, 2 上海 or 3 广州. */
    static void selectCity(int id) {
        // Writes through CityHolder, the same holder the tests later read back through
        // LocationManager2.getSelectedCity.
        CityHolder holder = CityHolder.getInstance(RuntimeEnvironment.getApplication());
        holder.setSelectedCity(holder.getCityFactory().getCity(id));
    }

    /** The installed version is {@code installed} and the server offers {@code latest} (until its reset). */
    static void versions(String installed, String latest) {
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionName is patched in place, and the served versions record with code
        // 2 and AppDataManager both get latest, so every source gives the same latest version; the
        // record stays changed until CouponServer.reset, which the caller must run.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installed;
        CouponServer.find("versions", "code", 2).put("name", latest);
        VersionInfo info = new VersionInfo();
        info.version = latest;
        AppDataManager.getInstance(app).setVersionInfo(info);
    }

    /** The device reports a fix (null: location is switched off). */
    static void setFix(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted first so the app may read the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Stamped with the current time, so the fix is not older than the test itself.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        // Idling the main looper delivers the fix to listeners registered with the LocationManager
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The tab's indicator view (Robolectric's TabHost keeps the specs, not a tab strip). */
    static View tab(MainTabHost host, int i) {
        // Tags are "tab" plus the index, 0 to 3, matching the specs the host registers.
        return shadowOf(shadowOf(host.getTabHost()).getSpecByTag("tab" + i)).getIndicatorAsView();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        cleanInstall();
    }

    @Test
    public void firstRunGoesThroughSwitchCityToTheFourTabsAndShowsTheGuideOnce() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(((TextView) main.findViewById(R.id.main_version_text)).getText().toString().endsWith("样例工作室出品"));
        // Advances the main looper's clock by two seconds so Main's delayed work runs and its
        // activities are started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        // The two for-result starts may come in either order; the one with requestCode 0 is taken
        // as the city picker, and the pair is swapped otherwise.
        if (pick.requestCode != 0) {
            ShadowActivity.IntentForResult t = pick;
            pick = guide;
            guide = t;
        }
        assertEquals(SwitchCity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(UserGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals("初次使用，请选择城市", pick.intent.getStringExtra("extra_title"));

        SwitchCity city = Robolectric.buildActivity(SwitchCity.class, pick.intent).setup().get();
        ((EditText) city.findViewById(R.id.search_edit)).setText("gz");
        ListView list = (ListView) city.findViewById(R.id.city_list);
        assertEquals("广州", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Position 0 is the only row asserted after the "gz" filter; clicking it must set the
        // result, select the city and broadcast the change.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals("广州", LocationManager2.getInstance(city).getSelectedCity().getName());
        boolean sent = false;
        // Scans every broadcast, and |= keeps sent true once one matching action is found.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "action.briletia.selected_city_changed".equals(i.getAction());
        }
        assertTrue(sent);

        // Feeding the picker's result back to Main is what makes it start MainTabHost.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, null);
        Intent tabs = next(main);
        assertEquals(MainTabHost.class.getName(), tabs.getComponent().getClassName());
        MainTabHost host = Robolectric.buildActivity(MainTabHost.class, tabs).setup().get();
        String[] titles = { "优惠券", "附近", "发现", "设置" };
        Class<?>[] screens = { SortList.class, NearbyBrands.class, DiscoverActivity.class, SettingPage.class };
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tab(host, i).findViewById(android.R.id.title)).getText());
            // Robolectric keeps each tab's content as an intent in its spec, so the target screen
            // is read from that intent.
            assertEquals(screens[i].getName(), shadowOf(shadowOf(host.getTabHost()).getSpecByTag("tab" + i)).getContentAsIntent()
                    .getComponent().getClassName());
        }

        // Next start: a city is known and the guide was shown.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // No cleanInstall runs in between, so the city and the guide flag from the first run
        // persist.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainTabHost.class.getName(), next(again).getComponent().getClassName());
        // Exactly one start is expected: the tab host, then null, proving neither SwitchCity nor
        // the guide followed.
        assertNull(next(again));
    }

    @Test
    public void switchCityKeepsTheCurrentCityAndOffersTheLocatedOne() {
        selectCity(2);
        setFix(39.9135, 116.411);
        SwitchCity city = Robolectric.buildActivity(SwitchCity.class).setup().get();
        TextView located = (TextView) city.findViewById(R.id.located_city);
        // The located city is filled in after the fix resolves, hence the wait; the current city
        // shows the selected one meanwhile.
        TestUtil.waitUntil(() -> "北京".equals(located.getText().toString()));
        assertEquals("上海", ((TextView) city.findViewById(R.id.current_city)).getText().toString());
        located.performClick();
        assertEquals("北京", LocationManager2.getInstance(city).getSelectedCity().getName());
        assertTrue(city.isFinishing());
    }

    @Test
    public void tabHostAsksToSwitchToTheLocatedCityAndExitsOnTheSecondBack() {
        selectCity(2);
        setFix(39.9135, 116.411);
        MainTabHost host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        // The dialog appears only after the asynchronous location check, so the test waits for it
        // to be showing.
        TestUtil.waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("[上海]和当前的定位城市[北京]不符"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the positive button posted before the selected city is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", LocationManager2.getInstance(host).getSelectedCity().getName());

        // The nearby tab's badge stays visible until NearbyBrands has been created once; building
        // that screen and idling must hide it in the host's indicator.
        View nearbyBadge = tab(host, 1).findViewById(R.id.tab_badge);
        assertEquals(View.VISIBLE, nearbyBadge.getVisibility());
        Robolectric.buildActivity(NearbyBrands.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, nearbyBadge.getVisibility());

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // A press is a down then up pair, as from a real key; the first press leaves the host
        // running and the second finishes it.
        host.dispatchKeyEvent(down);
        host.dispatchKeyEvent(up);
        assertTrue(!host.isFinishing());
        host.dispatchKeyEvent(down);
        host.dispatchKeyEvent(up);
        assertTrue(host.isFinishing());
    }

    @Test
    public void tabHostOffersAVersionWithALongerPart() {
        selectCity(1);
        // The test expects the upgrade dialog for 1.9 against 1.10, which a plain string
        // comparison would not give, since "1.10" sorts before "1.9".
        versions("1.9", "1.10");
        try {
            Robolectric.buildActivity(MainTabHost.class).setup();
            assertEquals("升级提示", shadowOf(latestDialog()).getTitle().toString());
        } finally {
            // Resetting in finally keeps the changed versions record from leaking into later tests
            // even when the assertion fails.
            CouponServer.reset();
        }
    }
}
