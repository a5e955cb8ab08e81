/*
 * Robolectric tests for notices that arrive with no screen open. The first test checks that
 * NoticeService posts notifications while the current time is inside the stored notice window. The
 * second checks that a C2DM receive broadcast ends up in C2DMReceiver, which stores the message
 * through CouponDao and shows it on the "coupon" channel. setUp clears the cached singletons and
 * starts CouponServer before each test, so no state carries over from one test to the next.
 */
package cn.briletia.coupon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.briletia.api.model.Notice;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.activity.CouponDao;
import cn.briletia.stubserver.CouponServer;

/** Older generation's notices without a screen: NoticeService's polls and the legacy C2DM push. */
@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the static instances that getInstance caches, so objects built for an earlier
        // test aren't reused here. This must run before anything below calls getInstance.
        TestUtil.clearStatic(CouponDao.class, "instance");
        TestUtil.clearStatic(cn.briletia.coupon.util.PreferenceHelper.class, "mIns");
        CouponServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void noticeServicePostsEachNewNoticeInItsWindow() {
        // The window opens a minute ago and closes two minutes ahead, so the current minute falls
        // inside it. For example, at 10:00:30 it runs from "09:59" to "10:02".
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis() - 60000));
        String later = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis() + 120000));
        cn.briletia.coupon.util.PreferenceHelper ph = cn.briletia.coupon.util.PreferenceHelper.getInstance(app);
        // The window is written before the service is built, so it is already in preferences when
        // create runs.
        ph.putString("notice_start_time1", now);
        ph.putString("notice_end_time1", later);
        // Only onCreate runs here, because no start intent is sent.
        NoticeService s = Robolectric.buildService(NoticeService.class).create().get();
        // The notifications appear after create returns, so the test polls until exactly two are
        // posted.
        TestUtil.waitUntil(() -> shadowOf(notifications()).size() == 2);
        assertTrue(s.isInTimeRange(now, later));
        // A window that starts and ends at the same future minute does not contain now. Empty
        // strings give false rather than an exception.
        assertFalse(s.isInTimeRange(later, later));
        assertFalse(s.isInTimeRange("", ""));
    }

    @Test
    public void c2dmMessageIsStoredAndNotified() {
        // The category and package are both the app's own, so the broadcast reaches the receiver
        // registered for this package.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("message", "周末五折");
        app.sendBroadcast(push);
        // Idling the main looper delivers the broadcast before the test asks which service it
        // started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the library's receiver hands it to the app's service
        Intent started = shadowOf(app).getNextStartedService();
        // Resolving the intent against the manifest confirms it names C2DMReceiver.
        assertEquals(C2DMReceiver.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // handleIntent runs the service's intent handling on the test thread, so its effects can
        // be checked on the next line.
        Robolectric.buildIntentService(C2DMReceiver.class, started).create().handleIntent();
        // getNotices returns an untyped list, hence the cast.
        assertEquals("周末五折", ((Notice) CouponDao.getInstance(app).getNotices().get(0)).getMessage());
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("coupon", shadowOf(notifications()).getAllNotifications().get(0).getChannelId());
    }

}
