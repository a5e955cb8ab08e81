/*
 * Drives the settings tab of MainActivity against CouponServer and asserts its city row, the new
 * marks for messages and versions, the update dialog or toast, and the about screen. setUp starts
 * the server and empties the messages table first, because DBHelper keeps one database for the JVM
 * and rows left from one test would change the new-message mark in the next. The static helpers
 * open the tab by clicking rl_setting and find a showing AlertDialog by its title.
 */
package cn.briletia.coupon.activity;

import static cn.briletia.coupon.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.briletia.common.location.CityHolder;
import cn.briletia.coupon.R;
import cn.briletia.coupon.db.DBHelper;
import cn.briletia.coupon.db.MessageHandler;
import cn.briletia.stubserver.CouponServer;

/** The settings tab: its rows, the new marks, the update check and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        CouponServer.start();
        app = RuntimeEnvironment.getApplication();
        clearMessages();
    }

    /** The messages store is one connection for the JVM: each test starts from an empty table. */
    static void clearMessages() {
        // A null where clause deletes every row while the table and its schema stay in place.
        DBHelper.getIns(RuntimeEnvironment.getApplication()).getWritableDatabase().delete(MessageHandler.TABLE_NAME, null, null);
    }

    static MainActivity startSettingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_setting).performClick();
        return main;
    }

    static AlertDialog shownDialog(String title) {
        // Searches every shown dialog, not just the latest, since the tab may show others; a title
        // that is null becomes the string "null" through String.valueOf, so the equals never fails
        // on it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        // Null means no showing AlertDialog has that title, which the latest-version test relies
        // on.
        return null;
    }

    @Test
    public void showsSelectedCityAndNewMarks() {
        CityHolder holder = CityHolder.getInstance(app);
        // City 2 is selected before the tab is built so its city row shows it on first load.
        holder.setSelectedCity(holder.getCityFactory().getCity(2));
        MainActivity main = startSettingsTab();
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        // the server has two new messages and a newer version: both marks and the tab's mark show
        waitUntil(() -> main.findViewById(R.id.iv_message_new).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.iv_version_new).getVisibility() == View.VISIBLE);
        // Read after the wait, so the tab's own mark is checked once both row marks are already
        // shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_setting_new).getVisibility());

        main.findViewById(R.id.ll_message).performClick();
        // Opening the messages hides the mark at once; INVISIBLE keeps its space in the row.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_message_new).getVisibility());
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckShowsReleaseNoteAndOpensDownload() {
        MainActivity main = startSettingsTab();
        waitUntil(() -> main.findViewById(R.id.iv_version_new).getVisibility() == View.VISIBLE);
        // The wait lets the tab's own version check finish first, and resetting ShadowDialog then
        // leaves only the dialog the click produces for shownDialog to find.
        ShadowDialog.reset();
        main.findViewById(R.id.ll_update).performClick();
        waitUntil(() -> shownDialog("有新的升级") != null);
        AlertDialog dialog = shownDialog("有新的升级");
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("新增任务墙签到任务"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The positive button starts an ACTION_VIEW intent whose URL ends in the apk's file name.
        assertTrue(web.getDataString().endsWith("coupon-1.1.apk"));
    }

    @Test
    public void updateCheckToastsWhenLatest() {
        // The installed versionCode is set to 2, the code the server's versions record carries, so
        // the check finds nothing newer and toasts instead of showing the dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        MainActivity main = startSettingsTab();
        main.findViewById(R.id.ll_update).performClick();
        waitUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shownDialog("有新的升级"));
    }

    @Test
    public void aboutShowsVersionAndDisclaimer() {
        MainActivity main = startSettingsTab();
        main.findViewById(R.id.ll_about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("布丁优惠券 V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // Only a non-empty disclaimer is required, not its wording.
        assertTrue(((TextView) about.findViewById(R.id.tv_disclaimer)).getText().length() > 0);
    }
}
