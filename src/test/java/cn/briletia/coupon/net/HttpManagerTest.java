/*
 * Checks HttpManager against CouponServer. It covers when processApiWithCache answers from its
 * stored reply and when it asks the server, how an error body becomes an APIException, and that a
 * 503 status surfaces as a CustomException instead. Each failure is also run through QueryInfoTask
 * to check the toast it shows.
 */
package cn.briletia.coupon.net;

import static cn.briletia.coupon.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.briletia.common.exception.CustomException;
import cn.briletia.coupon.exception.APIException;
import cn.briletia.coupon.model.CouponConfig;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.task.QueryInfoTask;
import cn.briletia.stubserver.CouponServer;

/** HttpManager's rules: cache valid times, error replies, non-2xx replies. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private Application app;

    @Before
    public void setUp() {
        CouponServer.start();
        CouponServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the banner count of the coupon config reply, so a removal on the server shows up as
     * a smaller number.
     */
    private static int banners(boolean useCache, boolean skipCacheAtFirst) throws Exception {
        CouponConfig c = HttpManager.processApiWithCache(APIHelper.getCouponConfigParam(), useCache, skipCacheAtFirst);
        return c.getBanner_list().length;
    }

    @Test
    public void cacheServesRepliesWithinTheirValidTimes() throws Exception {
        // The first call skips the cache, so the reply is fetched and stored. One banner is then
        // removed on the server under its lock, leaving n banners stored and n - 1 on the server.
        int n = banners(true, true);
        synchronized (CouponServer.get()) {
            CouponServer.list("banners").remove(0);
        }
        // within the request valid time (1 h) the stored reply answers; skipping it asks the server
        assertEquals(n, banners(true, false));
        assertEquals(n - 1, banners(true, true));
        assertEquals(n - 1, banners(false, false));
        // a stored reply counts only while younger than the data valid time
        assertNotNull(HttpManager.getCacheResult(APIHelper.getCouponConfigParam()));
        // A data valid time of 0 makes every stored reply too old, so none is returned.
        assertNull(HttpManager.getCacheResult(APIHelper.getCouponConfigParam(), 0));
    }

    @Test
    public void errorReplyBecomesAPIExceptionAndToast() throws Exception {
        try {
            // The short number makes the server send an error body, and processApi throws an
            // APIException carrying its errormsg.
            HttpManager.processApi(APIHelper.getSendCodeParam("123"));
            fail();
        } catch (APIException e) {
            assertEquals("手机号码不正确", e.getError().getErrormsg());
        }
        new QueryInfoTask(app, APIHelper.getSendCodeParam("123")).execute();
        waitUntil(() -> "手机号码不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void non2xxReplyIsNetworkFailure() throws Exception {
        // A route answering 503 must end in CustomException, not APIException; the first catch
        // fails the test if it were taken.
        CouponServer.get().route("/test/fail", req -> CouponServer.Reply.error(503, "busy"));
        HttpManager.CRequestParam param = new HttpManager.CRequestParam(
                new cn.briletia.common.net.ServerApi(ServerApi.baseUrl() + "/test/fail", OldApiRespMsg.class));
        try {
            HttpManager.processApi(param);
            fail();
        } catch (APIException e) {
            fail("5xx is not an API error");
        } catch (CustomException e) {
            // network failure
        }
        new QueryInfoTask(app, param).execute();
        waitUntil(() -> "哎呀，网络好像不太好，检查一下吧".equals(ShadowToast.getTextOfLatestToast()));
    }
}
