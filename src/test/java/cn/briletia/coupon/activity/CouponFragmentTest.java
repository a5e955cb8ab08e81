/*
 * Drives the coupon home in MainActivity against CouponServer and checks where each tap leads by
 * reading the intent the activity tried to start. Rows are built straight from the list's adapter
 * rather than from laid-out children, so any row can be searched by view id. The first test also
 * edits server data and simulates a pull-down drag to show the home is fetched again. The second
 * advances the main looper's clock to watch the banner pager turn, then stop once the activity is
 * destroyed.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.stubserver.CouponServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The coupon home's actions: "more", shop logos and banners by their action, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {

	/**
	 * Runs after every test, so server edits such as the category renamed below do not carry over
	 * and the next test starts from the server's initial data.
	 */
	@After
	public void restore() {
		CouponServer.reset();
	}

	/** The list rows as the adapter draws them (header, sections, logo rows). */
	private static List<View> rows(ListView lv) {
		// Each call passes a null convertView, so every row is a fresh view that reflects the
		// adapter's current data; calling again after a refresh is how new text becomes visible.
		List<View> out = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			out.add(ad.getView(i, null, lv));
		}
		return out;
	}

	private static View find(List<View> rows, int id) {
		for (View r : rows) {
			View v = r.findViewById(id);
			// Views that exist in a row but are hidden are skipped, so where several rows carry
			// the same id only the one actually shown matches.
			if (v != null && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		// Fails the test and names the missing id, instead of returning null and failing later on
		// a null view.
		throw new AssertionError("no view " + id);
	}

	@Test
	public void moreLogosBannersAndPullToRefresh() {
		CouponServer.start();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_container);
		ListView lv = ptr.getRefreshableView();
		// Rows built before the home has loaded would not contain the section views, hence the
		// wait for more than three rows.
		TestUtil.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
		List<View> rows = rows(lv);

		// 美食 has four shops, three shown: "more" opens the category
		find(rows, R.id.tv_more).performClick();
		// getNextStartedActivity pops the intent, so each click is checked against exactly the
		// activity it started.
		Intent next = sa.getNextStartedActivity();
		assertEquals(SortCouponActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("extra_sort_id"));
		assertEquals("美食", next.getStringExtra("extra_title"));

		// 麦香汉堡 (action 0): an in-app link; 川味小馆 (action 2): the web page, shareable
		find(rows, R.id.iv_coupon_1).performClick();
		next = sa.getNextStartedActivity();
		assertEquals("BDcoupon://couponopenshop?shopid=101", next.getDataString());
		assertEquals("麦香汉堡", next.getStringExtra("extra_title"));
		find(rows, R.id.iv_coupon_2).performClick();
		next = sa.getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("extra_url").endsWith("/shop.php?shop_id=102"));
		assertTrue(next.getBooleanExtra("extra_share", false));

		// banners: 1 links to shop 101, 2 is a web page
		ViewPager pager = (ViewPager) lv.findViewById(R.id.pager);
		List<String> opened = new ArrayList<>();
		// Only pages the pager currently holds as children are clicked. Each intent is recorded as
		// its extra_url when it names a component, or as its data string when it is an in-app
		// link. The contains checks below make the banner order irrelevant.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent b = sa.getNextStartedActivity();
			opened.add(b.getComponent() != null ? b.getStringExtra("extra_url") : b.getDataString());
		}
		assertTrue(opened.toString(), opened.contains("BDcoupon://couponopenshop?shopid=101"));
		assertTrue(opened.toString(), opened.contains(CouponServer.get().base() + "/coupon3.7/view/android/shop.php?shop_id=201"));

		// a pull down and release fetches the home again
		CouponServer.find("categories", "id", 1).put("name", "美食天地");
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y position: a press at 10, moves through 40 and 50, then a
		// long move to 600 and a release there. That is a 590-pixel drag down the list with x
		// fixed at 50.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		assertTrue(ptr.isRefreshing());
		// The rows are rebuilt inside the condition because views built earlier still hold the old
		// name.
		TestUtil.waitUntil(() -> !ptr.isRefreshing() && ((TextView) find(rows(lv), R.id.tv_sort_name)).getText().toString().equals("美食天地"));
	}

	@Test
	public void bannersTurnEveryFiveSecondsUntilTheViewIsDestroyed() {
		CouponServer.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.lv_container)).getRefreshableView();
		TestUtil.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
		ViewPager pager = (ViewPager) lv.findViewById(R.id.pager);
		// The current item is read before the clock moves five seconds; a turn makes it differ.
		int page = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(page != pager.getCurrentItem());

		// Once the pager's activity is torn down, another five seconds must leave the item where
		// it was.
		c.pause().stop().destroy();
		page = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(page, pager.getCurrentItem());
	}
}
