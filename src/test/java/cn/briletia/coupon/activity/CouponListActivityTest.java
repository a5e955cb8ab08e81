/*
 * Opens CouponListActivity for a shop id against CouponServer and counts its data rows, which are
 * the adapter's count minus header and footer views. One test checks the date filter and that
 * tapping a row starts CouponDetailActivity with that row's index among the coupons. The other
 * checks that a coupon which has not begun yet is dropped.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.stubserver.CouponServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A shop's coupons: only those valid now, titled by the shop; a row opens the coupon pager. */
@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {

	@Before
	public void server() {
		CouponServer.start();
	}

	static CouponListActivity open(String shopId) {
		Intent i = new Intent().putExtra("extra_shop_id", shopId);
		return Robolectric.buildActivity(CouponListActivity.class, i).setup().get();
	}

	static ListView list(CouponListActivity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_container)).getRefreshableView();
		// Waits until the adapter holds at least one row beyond its headers and footers, so an
		// empty or still-loading list does not satisfy the wait.
		TestUtil.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return lv;
	}

	@Test
	public void listsValidCouponsAndOpensTheTappedOne() {
		CouponListActivity a = open("101");
		ListView lv = list(a);
		// 5001 and 5002 run now; 5003 ended five days ago.
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals("麦香汉堡", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// Gives the list a 480 by 800 size before a row is built and clicked.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		// Adapter positions include headers. With one header, the second coupon sits at position 2
		// while its index among the coupons is 1, and that index is what extra_postion must carry.
		int second = lv.getHeaderViewsCount() + 1;
		View row = lv.getAdapter().getView(second, null, lv);
		assertEquals("代金券", ((TextView) row.findViewById(R.id.tv_coupon_title)).getText().toString());
		assertEquals("\uffe535", ((TextView) row.findViewById(R.id.tv_coupon_price)).getText().toString());
		// The row's position is passed as its id too.
		lv.performItemClick(row, second, second);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("extra_postion", -1));
		assertEquals("101", next.getStringExtra("extra_shop_id"));
	}

	@Test
	public void couponsNotYetStartedAreLeftOut() {
		// 5004 runs now, 5005 starts in ten days.
		ListView lv = list(open("102"));
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
	}
}
