/*
 * Runs the older generation's settings, discover, Wi-Fi, app download, notice, command, update and
 * feedback screens against CouponServer and Robolectric shadows. Every test starts from
 * OldMainTest's clean install with city 1 selected and builds each activity through setup. Results
 * are read from intents popped off the shadow activity or application, from toasts, dialogs and
 * notifications, and from data read back from the server or the DAO. Downloads run by building
 * DownloadingService directly from the intent the app queued, with external storage unmounted so
 * files land in the app's files directory.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsalio.common.DownloadingService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.briletia.api.model.Notice;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.util.AppDataManager;
import cn.briletia.coupon.util.AppUtil;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.SyncCallback;
import cn.briletia.stubserver.CouponServer;

/** Older generation: settings page, discover, MC Wi-Fi, more apps, notices, commands, update, feedback, push. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {
    /**
     * The application returned by the clean install; system services and shadow lookups go through
     * it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestUtil.clearFileProviderRoots();
        app = OldMainTest.cleanInstall();
        // Reset after the clean install, so every test sees the server's initial data.
        CouponServer.reset();
        OldMainTest.selectCity(1);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start and resume before it is returned.
        return c.setup().get();
    }

    private static Intent next(Activity a) {
        // Pops the next started activity, or gives null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Accepts the most recent alert dialog, so a dialog must have been shown just before.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitUntil(() -> true);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void settingPageShowsStateAndOpensEachScreen() throws Exception {
        NoticeBox box = start(NoticeBox.class, null);
        // Notices are loaded first so that the settings page has two to count.
        TestUtil.waitUntil(() -> box.noticeStore.getNotices().size() == 2);
        File cached = new File(cn.briletia.common.file.ImageBuffer.getDir(), "x");
        // A file in the image buffer directory gives clear cache something to delete.
        cached.createNewFile();
        SettingPage page = start(SettingPage.class, null);
        TextView notices = page.findViewById(R.id.item_notice).findViewById(R.id.detail_content);
        assertEquals("2条新信息", notices.getText().toString());
        assertEquals("当前城市：北京", ((TextView) page.findViewById(R.id.item_city).findViewById(R.id.detail_content)).getText().toString());

        page.findViewById(R.id.item_wifi).performClick();
        // item_wifi and item_push each toggle a setting, which is read back through AppUtil.
        assertTrue(AppUtil.isWifiOff(page));
        page.findViewById(R.id.item_push).performClick();
        assertFalse(AppUtil.isPushOn(page));
        page.findViewById(R.id.item_clear_cache).performClick();
        confirm();
        assertFalse(cached.exists());

        page.findViewById(R.id.item_update).performClick();
        // No version info has been fetched yet, so the update item only shows a toast.
        assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
        new SyncCallback(page).run();
        TestUtil.waitUntil(() -> AppDataManager.getInstance(page).getVersionInfo() != null);
        page.findViewById(R.id.item_update).performClick();
        assertEquals(UpdateActivity.class.getName(), next(page).getComponent().getClassName());

        // a newer version with a longer part ("1.10" after "1.9") is offered too
        OldMainTest.versions("1.9", "1.10");
        SettingPage newer = start(SettingPage.class, null);
        assertEquals("可以开始更新了", ((TextView) newer.findViewById(R.id.item_update).findViewById(R.id.detail_content)).getText().toString());
        newer.findViewById(R.id.item_update).performClick();
        assertEquals(UpdateActivity.class.getName(), next(newer).getComponent().getClassName());

        // The two arrays are paired by index and must keep the same length and order.
        int[] ids = { R.id.item_notice, R.id.item_city, R.id.item_help, R.id.item_contact, R.id.item_about, R.id.guide_shadow };
        Class<?>[] screens = { NoticeBox.class, SwitchCity.class, Feedback.class, ContactActivity.class, AboutActivity.class, UserGuideActivity.class };
        for (int i = 0; i < ids.length; i++) {
            page.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), next(page).getComponent().getClassName());
        }
    }

    @Test
    public void discoverOpensWifiAndMoreAndPrefetchesDaily() {
        // Emptied so the wait can see the discover screen fetch the sorts.
        CouponManager.getInstance().setSorts(new java.util.ArrayList());
        DiscoverActivity d = start(DiscoverActivity.class, null);
        TestUtil.waitUntil(() -> !CouponManager.getInstance().getSorts().isEmpty());
        d.findViewById(R.id.discover_wifi).performClick();
        assertEquals(McWifiActivity.class.getName(), next(d).getComponent().getClassName());
        d.findViewById(R.id.discover_more).performClick();
        assertEquals(MoreActivity.class.getName(), next(d).getComponent().getClassName());

        CouponManager.getInstance().setSorts(new java.util.ArrayList());
        start(DiscoverActivity.class, null);
        TestUtil.waitUntil(() -> true);
        // A second start on the same day leaves the emptied sorts untouched.
        assertTrue("runs once a day", CouponManager.getInstance().getSorts().isEmpty());
    }

    private WifiManager wifi(boolean on, String ssid) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Switches Wi-Fi on or off and sets a connection whose SSID is wrapped in quotes, the form
        // WifiInfo reports.
        wm.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        return wm;
    }

    private static String shown(McWifiActivity a) {
        ViewGroup box = a.findViewById(R.id.wifi_container);
        // Gives an empty string when the container has no children, otherwise the text of the
        // first child.
        return box.getChildCount() == 0 ? "" : ((TextView) box.getChildAt(0)).getText().toString();
    }

    @Test
    public void wifiStates() {
        AppUtil.markWifiEntered(app);
        wifi(false, "\"McDonalds-FREE\"");
        // With Wi-Fi off the screen asks for it to be turned on, whatever the SSID.
        assertEquals("请先打开手机的Wi-Fi，并在门店内使用", shown(start(McWifiActivity.class, null)));

        wifi(true, "\"Home\"");
        OldMainTest.selectCity(3);
        McWifiActivity a = start(McWifiActivity.class, null);
        TestUtil.waitUntil(() -> shown(a).equals("您所在的城市暂未开通免费Wi-Fi"));
        // A second screen shows the same message with no wait, so the answer for city 3 is
        // expected to be kept.
        assertEquals("remembered", "您所在的城市暂未开通免费Wi-Fi", shown(start(McWifiActivity.class, null)));

        OldMainTest.selectCity(1);
        McWifiActivity b = start(McWifiActivity.class, null);
        // City 1 has the service, and the server supplies the count of connected users.
        TestUtil.waitUntil(() -> ((TextView) b.findViewById(R.id.wlan_text)).getText().toString().equals("已有 25 人成功联网"));
        b.findViewById(R.id.share_bt).performClick();
        assertEquals("正在连接门店Wi-Fi，请稍候…", shown(b));
        // Connecting while not on the store's network ends in failure, after which the button
        // offers to reconnect.
        TestUtil.waitUntil(() -> shown(b).startsWith("连接失败"));
        assertEquals("重新连接", ((TextView) b.findViewById(R.id.share_bt)).getText().toString());
    }

    @Test
    public void wifiConnectsThroughThePortal() {
        AppUtil.markWifiEntered(app);
        wifi(true, "\"McDonalds-FREE\"");
        McWifiActivity a = start(McWifiActivity.class, null);
        a.findViewById(R.id.share_bt).performClick();
        Intent[] success = new Intent[1];
        // Polls until a started activity is popped, and keeps it in a one-element array because
        // the lambda can only write through an effectively final holder.
        TestUtil.waitUntil(() -> (success[0] = next(a)) != null);
        assertEquals(MCWifiSuccess.class.getName(), success[0].getComponent().getClassName());
        String user = success[0].getStringExtra("extra_wifi_user");
        assertTrue(user, user.startsWith("mc"));

        MCWifiSuccess s = start(MCWifiSuccess.class, success[0]);
        TextView result = s.findViewById(R.id.wifi_success_result_text);
        // Waits for the remaining-time line, which is then checked against the account name
        // carried in the intent.
        TestUtil.waitUntil(() -> result.getText().toString().endsWith("分钟"));
        assertEquals("上网账号 " + user + "，剩余 60 分钟", result.getText().toString());
        s.findViewById(R.id.share_bt).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void moreAppsListsTheServersAppsAndDownloadsOne() {
        // Unmounted external storage sends downloads to the app's files directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        MoreActivity m = start(MoreActivity.class, null);
        ListView list = m.findViewById(R.id.app_list);
        TestUtil.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // populateItems creates the list's child views, so the item click has a row to act on.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        confirm();
        Intent service = shadowOf(app).getNextStartedService();
        assertTrue(service.getStringExtra("adUrl").endsWith("/files/apk/weather.apk"));

        // The queued service intent is run directly: create, then startCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(DownloadingService.class, service).create().startCommand(0, 1);
        // no external storage: the APK goes to the app's files, and the finished notice installs it
        File apk = new File(app.getFilesDir(), "weather.apk");
        // The wait ends once the file exists and the first notification carries FLAG_AUTO_CANCEL,
        // which marks the finished notice.
        TestUtil.waitUntil(() -> apk.exists() && (shadowOf(notifications()).getAllNotifications().get(0).flags
                & android.app.Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(apk.length() > 0);
        android.app.Notification done = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("coupon", done.getChannelId());
        // The notice's content intent installs the package through a content URI rather than a
        // file path.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void downloadResumedFromAServerWithoutRangesKeepsOnlyTheWholeFile() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        CouponServer.get().route("/plain/game.apk", req -> {
            CouponServer.Reply r = new CouponServer.Reply(); // answers the whole file to any range
            r.type = "application/vnd.android.package-archive";
            r.body = "whole package".getBytes("UTF-8");
            return r;
        });
        // A partial temporary file reading "whole" is left in place. Appending the full reply to
        // it would give "wholewhole package", so the exact text shows that only the whole body was
        // kept.
        java.nio.file.Files.write(new File(app.getFilesDir(), "game.apk.tmp").toPath(), "whole".getBytes("UTF-8"));
        Intent service = new Intent(app, DownloadingService.class).putExtra("adName", "game")
                .putExtra("adUrl", System.getProperty("coupon.server") + "/plain/game.apk");
        Robolectric.buildService(DownloadingService.class, service).create().startCommand(0, 1);
        File apk = new File(app.getFilesDir(), "game.apk");
        TestUtil.waitUntil(apk::exists);
        assertEquals("whole package", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void noticeBoxLoadsOpensAndClears() {
        NoticeBox box = start(NoticeBox.class, null);
        ListView list = box.findViewById(R.id.message_list);
        TestUtil.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        // The notice whose URL starts with http is the plain one. Its index, 0 or 1, picks that
        // row, and 1 - plain is the other row.
        int plain = ((Notice) list.getAdapter().getItem(0)).getUrl().startsWith("http") ? 0 : 1;
        View row = list.getChildAt(plain);
        shadowOf(list).performItemClick(plain);
        // Opening a notice clears its badge and leaves one unread.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.unread_badge).getVisibility());
        assertEquals(1, CouponDao.getInstance(app).getUnreadCount());
        assertEquals(WebViewActivity.class.getName(), next(box).getComponent().getClassName());
        shadowOf(list).performItemClick(1 - plain);
        Intent cmd = next(box);
        // The command intent is resolved through the package manager to show that CmdHandler
        // handles it.
        assertEquals(CmdHandler.class.getName(), app.getPackageManager().resolveActivity(cmd, 0).activityInfo.name);
        assertEquals("201", cmd.getData().getQueryParameter("shopid"));

        // The right title button clears every notice once the dialog is confirmed.
        box.titleBar.getRightButton().performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void noticeConfirmsACouponsUse() {
        NoticeBox box = start(NoticeBox.class, null);
        TestUtil.waitUntil(() -> box.noticeStore.getNotices().size() == 2);
        cn.briletia.api.model.NoticeMessage n = new cn.briletia.api.model.NoticeMessage();
        n.setId(9);
        n.setTitle("确认使用");
        n.setTime("2099-01-01 00:00:00");
        // The command's JSON parameter is URL-encoded into the query.
        n.setUrl("couponcmd://Redirect?api=confirmDatas&param=" + Uri.encode("{\"couponId\":5008,\"code\":\"80010001\"}"));
        box.noticeStore.addMessage(n);
        box.refreshAdapter();
        ListView list = box.findViewById(R.id.message_list);
        shadowOf(list).populateItems();
        // Clicking position 0 relies on the added message being listed first after the refresh.
        shadowOf(list).performItemClick(0);
        TestUtil.waitUntil(() -> "已确认使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commandsParseAndRun() {
        // Command names match regardless of case: lowercase openshop here, OpenShop in the list
        // below.
        assertEquals(CmdType.OpenShop, CmdType.parse("couponcmd://openshop?shopid=201"));
        // Non-command URLs and unknown command names both give null.
        assertNull(CmdType.parse("http://a/b"));
        assertNull(CmdType.parse("couponcmd://Nothing"));
        assertFalse(CmdType.isCommand(null));

        String[] cmds = { "CallNumber?tel=10086", "OpenHDImagePage?url=/files/img/1.png", "OpenShop?shopid=201", "OpenNotice", "CouponWeb?url=http://x/y", "CouponWeb?url=http://x/y&target=blank" };
        // Paired by index with cmds. An explicit activity is compared by its class name, an
        // implicit one (dialing, or a web link with target=blank) by its action.
        String[] opened = { Intent.ACTION_DIAL, ImageOperate.class.getName(), BrandCoupons.class.getName(), NoticeBox.class.getName(), WebViewActivity.class.getName(), Intent.ACTION_VIEW };
        for (int i = 0; i < cmds.length; i++) {
            CmdHandler h = start(CmdHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("couponcmd://" + cmds[i])));
            Intent o = next(h);
            assertEquals(cmds[i], opened[i], o.getComponent() != null ? o.getComponent().getClassName() : o.getAction());
            assertTrue(h.isFinishing());
        }
        start(CmdHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("couponcmd://AddMsg?title=T&message=M&url=http://x")));
        // AddMsg stores a notice instead of opening a screen, and its message parameter becomes
        // the notice text.
        assertEquals("M", ((Notice) CouponDao.getInstance(app).getNotices().get(0)).getMessage());

    }

    @Test
    public void updateDownloadsTheNewVersion() throws Exception {
        // Fetches version info first, because the update screen reads it.
        new SyncCallback(app).run();
        TestUtil.waitUntil(() -> AppDataManager.getInstance(app).getVersionInfo() != null);
        UpdateActivity u = start(UpdateActivity.class, null);
        assertEquals("推出新版本V1.1", ((TextView) u.findViewById(R.id.update_title_text)).getText().toString());
        u.findViewById(R.id.update_button).performClick();
        Intent[] install = new Intent[1];
        TestUtil.waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded APK is saved in the external files directory.
        assertTrue(new File(app.getExternalFilesDir(null), "SampleApp.apk").length() > 0);
    }

    @Test
    public void feedbackChecksItsLengthAndSends() {
        Feedback f = start(Feedback.class, null);
        EditText content = f.findViewById(R.id.feedback_content_text);
        // A single character is rejected with a toast; two characters is the stated minimum.
        content.setText("好");
        f.titleBar.getRightButton().performClick();
        assertEquals("最少输入两个字", ShadowToast.getTextOfLatestToast());
        content.setText("界面很好用");
        f.titleBar.getRightButton().performClick();
        // Valid text is sent and the screen finishes, after which the server's feedbacks list
        // holds it.
        TestUtil.waitUntil(f::isFinishing);
        assertEquals("界面很好用", CouponServer.list("feedbacks").getJSONObject(0).getString("content"));
    }

    @Test
    public void guideAndContact() {
        UserGuideActivity g = start(UserGuideActivity.class, new Intent().putExtra("EXTRA_IMGS", new int[] { R.drawable.help1, R.drawable.help2 }));
        // The gallery shows one item per image passed in EXTRA_IMGS.
        assertEquals(2, ((android.widget.Gallery) g.findViewById(R.id.guide_gallery)).getAdapter().getCount());
        ContactActivity c = start(ContactActivity.class, null);
        c.findViewById(R.id.phone_view).performClick();
        // Tapping the phone view dials a tel: URI.
        assertEquals("tel:10000000000", next(c).getDataString());
    }
}
