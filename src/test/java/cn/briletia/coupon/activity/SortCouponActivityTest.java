/*
 * Opens the category screen for a category id and checks what a tap on each shop in its grid
 * starts, branching on the shop's action value. It also checks that a category the stub server has
 * no shops for shows the no-internet view and hides the grid. The stub server is started before
 * each test and reset after it, so the category added by one test does not reach the other.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.model.ShopModel;
import cn.briletia.stubserver.CouponServer;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A category's shops; a tap follows the shop's action; an empty category shows the no-internet view. */
@RunWith(RobolectricTestRunner.class)
public class SortCouponActivityTest {

	@Before
	public void server() {
		// Every test needs the stub server running before the activity starts loading.
		CouponServer.start();
	}

	/**
	 * The activity takes the category id and a title as extras; the title is fixed because no test
	 * checks it.
	 */
	private SortCouponActivity open(String sortId) {
		Intent i = new Intent().putExtra("extra_sort_id", sortId).putExtra("extra_title", "美食");
		return Robolectric.buildActivity(SortCouponActivity.class, i).setup().get();
	}

	@Test
	public void tapsFollowTheShopAction() {
		SortCouponActivity a = open("1");
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv_container)).getRefreshableView();
		// Loading is asynchronous, so the test waits until the grid shows the four shops the stub
		// server holds for category 1.
		TestUtil.waitUntil(() -> grid.getAdapter().getCount() == 4);
		for (int pos = 0; pos < 4; pos++) {
			ShopModel shop = (ShopModel) grid.getItemAtPosition(pos);
			// The click passes a null view, with the position used as both position and id, and
			// the activity acts on the item at that position.
			grid.performItemClick(null, pos, pos);
			Intent next = shadowOf(a).getNextStartedActivity();
			// Action 0 sends a VIEW intent with the shop URL and its name as the title, action 1
			// sends a plain VIEW intent, and any other value opens WebViewActivity with the URL
			// and sharing turned on.
			if (shop.getShop_action() == 0) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals(shop.getShop_url(), next.getDataString());
				assertEquals(shop.getShop_name(), next.getStringExtra("extra_title"));
			} else if (shop.getShop_action() == 1) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals(shop.getShop_url(), next.getDataString());
			} else {
				assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(shop.getShop_url(), next.getStringExtra("extra_url"));
				assertEquals(true, next.getBooleanExtra("extra_share", false));
			}
		}
	}

	@After
	public void restore() {
		// The reset removes the category that emptyCategoryShowsNoInternetView adds, so later
		// tests see the original data.
		CouponServer.reset();
	}

	@Test
	public void emptyCategoryShowsNoInternetView() {
		// Category 9 is added with no shops behind it, so its list comes back empty.
		CouponServer.list("categories").add(JSON.parseObject("{\"id\":9,\"name\":\"酒店\"}"));
		SortCouponActivity a = open("9");
		View none = a.findViewById(R.id.iv_no_internet);
		// The empty result arrives asynchronously, so the test waits for the view to become
		// visible before checking that the grid is gone.
		TestUtil.waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.gv_container).getVisibility());
	}
}
