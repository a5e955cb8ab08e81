/*
 * Checks that BDcoupon links resolve through the manifest to RedirectActivity and that it forwards
 * to the screen picked by the link's host, copying query values and the title extra, or only shows
 * a toast for an unknown host. open asserts the resolution and that the activity is finishing
 * after create, then returns the next started intent, which is null when nothing was started.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Deep links: BDcoupon://HOST?... reaches RedirectActivity, whose host picks the screen. */
@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest {

	private Intent open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
				.putExtra("extra_title", "麦香汉堡");
		Application app = RuntimeEnvironment.getApplication();
		// resolveActivity with the BROWSABLE category goes through the manifest's intent filters,
		// so the scheme and host registration are tested, not just the class.
		ResolveInfo ri = app.getPackageManager().resolveActivity(view, 0);
		assertEquals(RedirectActivity.class.getName(), ri.activityInfo.name);
		// Only create runs, so the redirect and finish must both happen there.
		RedirectActivity a = Robolectric.buildActivity(RedirectActivity.class, view).create().get();
		assertTrue(a.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void shopLinkOpensTheShopsCoupons() {
		Intent next = open("BDcoupon://couponopenshop?shopid=101");
		assertEquals(CouponListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("extra_shop_id"));
		assertEquals("麦香汉堡", next.getStringExtra("extra_title"));
	}

	@Test
	public void taskLinkOpensMainWithTheTask() {
		Intent next = open("BDcoupon://cashopenTaskById?taskid=2");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("extra_task_id"));
	}

	@Test
	public void unknownHostOnlyToasts() {
		// A null next intent proves nothing was started for the unknown host.
		assertNull(open("BDcoupon://openwallet?id=1"));
		assertEquals("您当前版本不支持此连接，请升级至最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hostsMatchIgnoringCaseAndUnderscores() {
		// "CouponOpenShop" and "cash_open_task_by_id" both match, so lookup ignores case and
		// underscores; a prefix such as "couponopen" and null both give null.
		assertEquals(RedirectActivity.CustomUrl.couponopenshop, RedirectActivity.CustomUrl.getUrlByName("CouponOpenShop"));
		assertEquals(RedirectActivity.CustomUrl.cashopenTaskById, RedirectActivity.CustomUrl.getUrlByName("cash_open_task_by_id"));
		assertNull(RedirectActivity.CustomUrl.getUrlByName("couponopen"));
		assertNull(RedirectActivity.CustomUrl.getUrlByName(null));
	}
}
