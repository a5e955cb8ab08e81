/*
 * Opens CouponDetailActivity for shop 101 after the coupon-list helpers have loaded and stored
 * that shop's coupons, because the pager shows what the list stored. The test checks that the
 * arrows page through the two coupons and hide at either end. It also checks that the shop button
 * starts ShopListActivity for the coupon on the current page.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.stubserver.CouponServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pager over a shop's valid coupons (as the list stored them); the shop button opens the coupon's branches. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {

	@Test
	public void arrowsPageAndShopButtonOpensTheCurrentCouponsBranches() {
		CouponServer.start();
		// Opening and listing shop 101 first stores the coupons that the detail pager reads.
		CouponListActivityTest.list(CouponListActivityTest.open("101"));
		// The extra names are used exactly as the activity reads them, and position 0 opens on the
		// first coupon.
		Intent i = new Intent().putExtra("extra_shop_id", "101").putExtra("extra_postion", 0);
		CouponDetailActivity a = Robolectric.buildActivity(CouponDetailActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// On the first page the left arrow is INVISIBLE, so it still keeps its place in the
		// layout.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_left).getVisibility());
		a.findViewById(R.id.iv_right).performClick();
		// The page change is waited for by idling the main looper, not assumed to happen on the
		// click.
		TestUtil.waitUntil(() -> pager.getCurrentItem() == 1);
		// On the last page the right arrow is hidden as well.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_right).getVisibility());
		a.findViewById(R.id.shop).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopListActivity.class.getName(), next.getComponent().getClassName());
		// The started intent carries the id of the coupon on the current page, 5002, not the shop
		// id.
		assertEquals("5002", next.getStringExtra("extra_coupon_id"));
	}
}
