/*
 * Tests the app's start path and MainActivity's tabs against the stub server. StartApp.launch runs
 * Application, splash and main in order, while the other tests call CouponServer.start and build
 * their activities directly. Tabs are fragments tagged with their class name, so a fragment's
 * hidden flag tells which tab is showing. A custom ActivityManager shadow returns null for the
 * running process list, to show that the application still runs its main-process setup.
 */
package cn.briletia.coupon.activity;

import static cn.briletia.coupon.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;

import cn.briletia.coupon.Application;
import cn.briletia.coupon.R;
import cn.briletia.coupon.StartApp;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.util.DefaultProperties;
import cn.briletia.coupon.widget.loopviewpager.LoopPagerAdapterWrapper;
import cn.briletia.coupon.widget.loopviewpager.LoopViewPager;
import cn.briletia.stubserver.CouponServer;

/** The start (Application -> Splash -> MainActivity) and MainActivity's three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startReachesMainWithCouponHomeFromServer() {
        Activity a = StartApp.launch();
        assertTrue(a instanceof MainActivity);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_container)).getRefreshableView();
        // banner header, then a section per category of the server's data
        waitUntil(() -> StartApp.visibleTexts(list).contains("美食"));
        // the banners of the server's coupon config fill the header's pager
        LoopViewPager pager = (LoopViewPager) a.findViewById(R.id.pager);
        // The wrapper's real count, rather than the pager's own count, is what must exceed one
        // banner from the server config.
        assertTrue(((LoopPagerAdapterWrapper) pager.getAdapter()).getRealCount() > 1);
        // The coupon tab is marked selected when the app starts.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_coupon_seleceted).getVisibility());
    }

    @Test
    public void splashClosedEarlyOpensNothing() {
        CouponServer.start();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is torn down before its delay ends. Idling three seconds then runs any
        // pending posted work, and no next activity may start.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void tabsShowTaskWallWithBalanceAndSettings() {
        CouponServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_offerwall).performClick();
        assertFalse(tab(main, OfferWallFragment.class).isHidden());
        assertTrue(tab(main, CouponFragment.class).isHidden());
        TextView balance = (TextView) main.findViewById(R.id.tv_balance);
        // The balance is fetched for the task wall, so the test waits until the view is both shown
        // and filled.
        waitUntil(() -> balance.isShown() && balance.getText().length() > 0);
        String user = OfferWallDataManager.getIns(main).getUserInfo().getUsername();
        // The expected text is the yuan sign followed by the server's stored balance for the
        // device's current user.
        assertEquals("￥" + CouponServer.account(user).get("balance"), balance.getText().toString());

        main.findViewById(R.id.fl_quick_task).performClick();
        assertEquals(TaskListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.rl_setting).performClick();
        assertFalse(tab(main, SettingFragment.class).isHidden());
        assertTrue(main.findViewById(R.id.ll_about).isShown());

        // a task link (RedirectActivity) brings the task wall back with the task list
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.EXTRA_TASK_ID, "3"));
        assertFalse(tab(main, OfferWallFragment.class).isHidden());
        assertEquals(TaskListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The platform may answer no process list; the app then starts with the main process's setup. */
    @Test
    @Config(shadows = NoProcessList.class)
    public void startWithoutAProcessListRunsTheMainSetup() {
        // The latest-device preference being set is taken as proof that the main setup ran. The
        // application is created before the test body, with the shadow below already in place.
        assertNotNull(DefaultProperties.getStringPref(RuntimeEnvironment.getApplication(), Application.PREF_KEY_LATEST_DEVICE));
    }

    /**
     * A shadow whose getRunningAppProcesses answers null, standing for a platform that gives no
     * process list.
     */
    @Implements(ActivityManager.class)
    public static class NoProcessList extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            return null;
        }
    }

    /**
     * Returns the fragment added under its class name, or null if that tab was never added.
     */
    private static Fragment tab(MainActivity main, Class<?> c) {
        return main.getSupportFragmentManager().findFragmentByTag(c.getName());
    }
}
