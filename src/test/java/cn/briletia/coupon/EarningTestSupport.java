/*
 * Shared helpers for the earning tests. freshStart starts and resets the coupon server, then nulls
 * the app's singletons and the FileProvider roots so that no state carries over from an earlier
 * test. It can also store a demo login in the new data manager. loadWall runs the task wall's
 * QueryInfoTask and hands its results to OfferWallDataManager. rows counts the data rows of a
 * list, and balance reads an account's balance from the server's side.
 */
package cn.briletia.coupon;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;

import org.robolectric.RuntimeEnvironment;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.coupon.download.DownloadManager;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.util.MiPushManager;
import cn.briletia.coupon.task.QueryInfoTask;
import cn.briletia.stubserver.CouponServer;

/** Shared set-up of the earning tests: a fresh server and fresh app singletons, the task wall's data load. */
public final class EarningTestSupport {
    public static final String DEMO_PWD = "e10adc3949ba59abbe56e057f20f883e"; // md5("123456")

    private EarningTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The server is reset before the singletons are dropped, and the demo login comes last so it
     * lands in the newly built OfferWallDataManager.
     */
    public static void freshStart(boolean asDemo) throws Exception {
        CouponServer.start();
        CouponServer.reset();
        TestUtil.clearStatic(OfferWallDataManager.class, "mIns");
        TestUtil.clearStatic(DownloadManager.class, "mIns");
        TestUtil.clearStatic(MiPushManager.class, "mIns");
        TestUtil.clearStatic(cn.briletia.coupon.db.DBHelper.class, "mIns");
        TestUtil.clearStatic(cn.briletia.common.util.PreferenceHelper.class, "sHelper");
        TestUtil.clearStatic(cn.briletia.coupon.util.PreferenceHelper.class, "mIns");
        // FileProvider keeps a static cache of roots, which would otherwise point at an earlier
        // test's folders.
        TestUtil.clearFileProviderRoots();
        if (asDemo) {
            OfferWallDataManager.getIns(app()).updateUserInfo("demo", DEMO_PWD);
        }
    }

    /** What the task wall does on resume: QueryInfoTask, then the data manager keeps it. */
    public static void loadWall() {
        // The task fetches the basic config, the user's money and the news feed in one run.
        final QueryInfoTask t = new QueryInfoTask(app(), APIHelper.getBasicParam(), APIHelper.getUserMoneyParam(),
                APIHelper.getNewsFeedParam());
        final boolean[] done = new boolean[1];
        t.setCallback(new HandlerMessageTask.Callback() {
            public void onSuccess(HandlerMessageTask task, Object r) {
                // The results are read from t's getters, not from r, so t is final and captured by
                // the callback.
                OfferWallDataManager.getIns(app()).updateAll(t.getUserInfo(), t.getBasicConfig(), t.getNewsFeed(),
                        t.getUserMoney());
                done[0] = true;
            }

            public void onFail(HandlerMessageTask task, Object r) {
                // A failure also sets done, so the wait ends quickly and the manager keeps its
                // earlier data.
                done[0] = true;
            }
        });
        t.execute();
        TestUtil.waitUntil(() -> done[0]);
    }

    /** Data rows of a list (without the pull-to-refresh header and footer). */
    public static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        // Unwrapping HeaderViewListAdapter leaves out the header and footer, and a list without an
        // adapter counts as 0 rows.
        return a == null ? 0 : a.getCount();
    }

    public static String balance(String user) {
        // The balance comes from the server's account record as a string, independent of what the
        // app displays.
        return CouponServer.account(user).getString("balance");
    }
}
