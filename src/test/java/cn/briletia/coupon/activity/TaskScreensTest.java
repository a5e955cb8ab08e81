/*
 * Drives the offer-wall task screens against the stub server, starting each test from
 * freshStart(false) followed by loadWall. The helpers find a page's list inside the pager
 * fragments, tap rows past the header views, and look a task up by id across both pages. They then
 * open its detail screen, whose bottom-bar label shows the task's state. The tests cover the
 * phone-binding gate before any task opens, the download, install and launch flow with HostService
 * started, the filter that drops apps installed before their task, and resuming a download from a
 * half-written file recorded in the package database.
 */
package cn.briletia.coupon.activity;

import static cn.briletia.coupon.EarningTestSupport.app;
import static cn.briletia.coupon.EarningTestSupport.freshStart;
import static cn.briletia.coupon.EarningTestSupport.loadWall;
import static cn.briletia.coupon.EarningTestSupport.rows;
import static cn.briletia.coupon.TestUtil.clearStatic;
import static cn.briletia.coupon.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.download.DownloadManager;
import cn.briletia.coupon.download.LoadReq;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.TaskInfoList;
import cn.briletia.coupon.service.HostService;
import cn.briletia.coupon.util.DefaultProperties;
import cn.briletia.coupon.util.TaskListUtils;
import cn.briletia.stubserver.CouponServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Task lists, the phone gate and binding, task detail with download, install and launch. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

    @Before
    public void setUp() throws Exception {
        freshStart(false);
        loadWall();
    }

    private static ListView list(TaskListActivity a, int page) {
        // The page index picks the fragment from the fragment manager, which assumes the fragments
        // are listed in the same order as the pager pages, 0 and 1.
        Fragment f = a.getSupportFragmentManager().getFragments().get(page);
        return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_container)).getRefreshableView();
    }

    private static void tapRow(ListView lv, int row) {
        // Rows are counted after the header views, so row 0 taps the first task at position
        // getHeaderViewsCount(), and getView builds a fresh row view for the click.
        int pos = row + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    @Test
    public void taskListsShowBothKinds() {
        TaskListActivity a = Robolectric.setupActivity(TaskListActivity.class);
        // Both lists fill asynchronously, and each page holds two tasks.
        waitUntil(() -> rows(list(a, 0)) == 2 && rows(list(a, 1)) == 2);
        // Tapping the second tab selects it and moves the pager to page 1.
        a.findViewById(R.id.tv_sign_list).performClick();
        assertTrue(a.findViewById(R.id.tv_sign_list).isSelected());
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void bindingThePhoneOpensTheGate() {
        ActivityController<TaskListActivity> c = Robolectric.buildActivity(TaskListActivity.class).setup();
        TaskListActivity a = c.get();
        waitUntil(() -> rows(list(a, 0)) == 2);
        // With no phone bound yet, tapping a task shows the 绑定手机号 dialog instead of opening its
        // detail.
        tapRow(list(a, 0), 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("绑定手机号", shadowOf(d).getTitle());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, which has to run before the
        // started activity can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BinDingPhoneActivity.class.getName(), next.getComponent().getClassName());

        BinDingPhoneActivity b = Robolectric.buildActivity(BinDingPhoneActivity.class, next).setup().get();
        ((EditText) b.findViewById(R.id.et_phone)).setText("13912345678");
        // Asking for a code sends the number to the stub server, and the wait lasts until the
        // server has recorded a code for it.
        b.findViewById(R.id.tv_auth_code).performClick();
        waitUntil(() -> CouponServer.sentCode("13912345678") != null);
        ((EditText) b.findViewById(R.id.et_code)).setText("000000"); // a wrong code is refused
        // A wrong code leaves the activity open and shows the 验证码错误 toast.
        b.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!b.isFinishing());
        ((EditText) b.findViewById(R.id.et_code)).setText(CouponServer.sentCode("13912345678"));
        b.findViewById(R.id.tv_next).performClick();
        waitUntil(b::isFinishing);
        assertEquals("13912345678", DefaultProperties.getStringPref(app(), BinDingPhoneActivity.KEY_PHONE));
        assertEquals("13912345678", OfferWallDataManager.getIns(app()).getMoney().getPhone());

        // Pausing and resuming the list lets it pick up the binding, after which the same tap
        // opens TaskDetailActivity directly.
        c.pause().resume();
        tapRow(list(a, 0), 0);
        assertEquals(TaskDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static TaskInfoList.TaskInfo task(String id) {
        // Each call builds its own list activity and searches both pages for the id, throwing
        // AssertionError if neither page has it.
        TaskListActivity a = Robolectric.setupActivity(TaskListActivity.class);
        waitUntil(() -> rows(list(a, 0)) == 2 && rows(list(a, 1)) == 2);
        for (int p = 0; p < 2; p++) {
            // The header wrapper is peeled off so getCount and getItem cover task rows only.
            android.widget.ListAdapter ad = ((android.widget.HeaderViewListAdapter) list(a, p).getAdapter()).getWrappedAdapter();
            for (int i = 0; i < ad.getCount(); i++) {
                TaskInfoList.TaskInfo t = (TaskInfoList.TaskInfo) ad.getItem(i);
                if (id.equals(t.getTask_id())) {
                    return t;
                }
            }
        }
        throw new AssertionError("no task " + id);
    }

    private static TaskDetailActivity detail(TaskInfoList.TaskInfo t) {
        // The detail screen needs the task itself and its URL as extras.
        Intent i = new Intent(app(), TaskDetailActivity.class).putExtra("extra_task", t).putExtra("extra_url", t.getUrl());
        return Robolectric.buildActivity(TaskDetailActivity.class, i).setup().get();
    }

    private static String label(TaskDetailActivity d) {
        // tv_text is the bottom-bar label that changes with the task's download and install state.
        return ((TextView) d.findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void downloadThenInstallerIsAsked() {
        TaskInfoList.TaskInfo t = task("1");
        TaskDetailActivity d = detail(t);
        // A task that has not been downloaded shows 立即下载, and clicking the bar starts a download
        // that ends with 立即安装.
        assertEquals("立即下载", label(d));
        d.findViewById(R.id.bottom_bar).performClick();
        waitUntil(() -> "立即安装".equals(label(d)));
        // The download record for the task's URL resolves to a file on disk that is not empty.
        File apk = DownloadManager.getIns(app()).getDownloadFile(DownloadManager.getIns(app()).queryDownload(t.getDownload_url()));
        assertTrue(apk.length() > 0);
        // When the download finishes, the installer is asked with the APK MIME type and a content
        // URI rather than a file URI, and HostService is started.
        Intent installer = shadowOf(d).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals(HostService.class.getName(), shadowOf(d).getNextStartedService().getComponent().getClassName());
        // The server is told asynchronously, so the wait lasts until task 1 in the user's account
        // has the state downloaded.
        waitUntil(() -> "downloaded".equals(CouponServer.account(OfferWallDataManager.getIns(app()).getUserInfo().getUsername())
                .getJSONObject("tasks").getJSONObject("1").getString("state")));
    }

    @Test
    public void taskStatesAndLaunch() {
        TaskInfoList.TaskInfo dl = task("2");
        TaskInfoList.TaskInfo sign = task("3");
        // a finished download whose file is gone asks to download again
        DownloadManager m = DownloadManager.getIns(app());
        // The download is enqueued directly and then its file is deleted, so the record says
        // finished but no file exists, which the detail screen shows as 重新下载.
        m.enqueueDownload(new LoadReq(dl.getDownload_url(), app().getExternalFilesDir(null).getPath()), true);
        waitUntil(() -> m.queryDownload(dl.getDownload_url()).isLoadFinished());
        m.getDownloadFile(m.queryDownload(dl.getDownload_url())).delete();
        assertEquals("重新下载", label(detail(dl)));
        // installed: try it (not activated) or sign in (activated); both launch the app and time it
        for (TaskInfoList.TaskInfo t : new TaskInfoList.TaskInfo[] { dl, sign }) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = t.getBundle_id();
            shadowOf(app().getPackageManager()).installPackage(pi);
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = t.getBundle_id();
            ri.activityInfo.name = t.getBundle_id() + ".Main";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(t.getBundle_id()), ri);
        }
        TaskDetailActivity d = detail(dl);
        assertEquals("立即体验", label(d));
        assertEquals("立即签到", label(detail(sign)));
        // For the installed task the bar launches the app's package and starts HostService
        // alongside it.
        d.findViewById(R.id.bottom_bar).performClick();
        assertEquals(dl.getBundle_id(), shadowOf(d).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(HostService.class.getName(), shadowOf(d).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void filterDropsAppsInstalledBeforeTheTask() {
        TaskInfoList.TaskInfo t1 = task("1");
        TaskInfoList.TaskInfo t2 = task("2");
        TaskInfoList all = new TaskInfoList();
        all.add(t1);
        all.add(t2);
        // filterTask returns null for null input, and keeps both tasks while neither app is
        // installed.
        assertNull(TaskListUtils.filterTask(app(), null));
        assertEquals(2, TaskListUtils.filterTask(app(), all).size());
        for (TaskInfoList.TaskInfo t : all) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = t.getBundle_id();
            shadowOf(app().getPackageManager()).installPackage(pi);
        }
        // t2 was downloaded through its task: it stays to be tried; t1 was on the phone already
        DownloadManager m = DownloadManager.getIns(app());
        // Only t2 gets a download record, which marks it as fetched through its task, so
        // filterTask keeps it and drops t1 as already on the phone.
        m.enqueueDownload(new LoadReq(t2.getDownload_url(), app().getExternalFilesDir(null).getPath()), true);
        List<TaskInfoList.TaskInfo> left = TaskListUtils.filterTask(app(), all);
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).getTask_id());
        // Filtering leaves t2's download record in place.
        assertNotNull(m.queryDownload(t2.getDownload_url()));
    }
    @Test
    public void pausedDownloadResumesFromThePartOnDisk() throws Exception {
        TaskInfoList.TaskInfo t = task("1");
        byte[] full;
        // The full file is fetched from the stub server first, so the part on disk and the
        // finished file can be compared with it.
        try (java.io.InputStream in = new java.net.URL(t.getDownload_url()).openStream()) {
            full = in.readAllBytes();
        }
        File part = new File(app().getExternalFilesDir(null) + "/" + cn.briletia.common.util.GlobalProperties.getRootPath(app())
                + "/apps", "weather.apk"); // where the task page downloads to
        part.getParentFile().mkdirs();
        // Only the first half of the bytes is written, for example 1000 of a 2000-byte file.
        java.nio.file.Files.write(part.toPath(), java.util.Arrays.copyOf(full, full.length / 2));
        // The record points at the half file and gives the full size and the loaded size, which
        // are the values the resume starts from.
        new cn.briletia.coupon.db.PackageInfoHandler(app()).insert(java.util.Collections.singletonList(
                new org.json.JSONObject().put("url", t.getDownload_url()).put("path", part.getPath()).put("status", 3)
                        .put("content_size", full.length).put("loaded_size", full.length / 2).toString()));
        clearStatic(DownloadManager.class, "mIns"); // a new run reads the records
        TaskDetailActivity d = detail(t);
        // An empty label means the progress ring is showing instead of text.
        assertEquals("", label(d)); // paused: the progress ring shows
        d.findViewById(R.id.bottom_bar).performClick();
        waitUntil(() -> "立即安装".equals(label(d)));
        // The finished file must match the server's bytes exactly.
        assertTrue(java.util.Arrays.equals(full, java.nio.file.Files.readAllBytes(part.toPath())));
    }
}
