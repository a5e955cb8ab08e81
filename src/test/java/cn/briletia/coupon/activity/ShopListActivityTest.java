/*
 * Opens ShopListActivity for coupon 5001, whose two branches CouponServer serves, and checks row
 * order by distance from the fix, the distance text, the toast without a fix and the intents a row
 * and the shop_location button start. setFix replaces LocationHolder's process singleton so the
 * new holder reads the fix just placed in the LocationManager. The order is setFix, then open,
 * then rows, since the activity reads the fix while it loads.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.location.LocationHolder;
import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.stubserver.CouponServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A coupon's branches, nearest first from the device's fix; rows open the branch map, the title button all branches. */
@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {

	@Before
	public void server() {
		CouponServer.start();
	}

	/** A fresh location holder (it is a process singleton) reading the device's network fix; null lat: no fix. */
	static void setFix(Double lat, Double lng) throws Exception {
		// Cleared even when lat is null, so a holder from an earlier test cannot supply its old
		// fix.
		TestUtil.clearStatic(LocationHolder.class, "sSingleton");
		if (lat != null) {
			// A network fix stamped now; lng is read only here, so a null lng with a non-null lat
			// would fail on unboxing.
			Location l = new Location(LocationManager.NETWORK_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).simulateLocation(l);
		}
	}

	static ShopListActivity open(String couponId) {
		Intent i = new Intent().putExtra("extra_coupon_id", couponId);
		return Robolectric.buildActivity(ShopListActivity.class, i).setup().get();
	}

	static ListView rows(ShopListActivity a, int count) {
		ListView lv = (ListView) a.findViewById(R.id.lv_container);
		// Waits for exactly count rows; any other count never satisfies the wait.
		TestUtil.waitUntil(() -> lv.getAdapter().getCount() == count);
		return lv;
	}

	private static String text(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void nearestBranchFirstAndItsMap() throws Exception {
		setFix(39.9836, 116.3160); // by the Zhongguancun branch
		ShopListActivity a = open("5001");
		ListView lv = rows(a, 2);
		assertEquals("麦香汉堡中关村店", text(lv, 0, R.id.tv_name));
		// Distances print in whole units: about 28 metres shows as "28m" and about 11 kilometres
		// as "11km".
		assertEquals("28m", text(lv, 0, R.id.tv_distance));
		assertEquals("麦香汉堡王府井店", text(lv, 1, R.id.tv_name));
		assertEquals("11km", text(lv, 1, R.id.tv_distance));
		assertEquals("电话  :010-65120001", text(lv, 1, R.id.tv_tel));
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopLoactionMapActivity.class.getName(), next.getComponent().getClassName());
		// The row's intent carries the branch's own latitude 39.9834, not the device's 39.9836,
		// compared within 1e-9.
		assertEquals(39.9834, next.getDoubleExtra("extra_lat", 0), 1e-9);
		assertEquals("麦香汉堡中关村店", next.getStringExtra("extra_shop_name"));
		a.findViewById(R.id.shop_location).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopListLocationMapActivity.class.getName(), next.getComponent().getClassName());
		// The title button passes the coupon id on, so the map screen can show all branches.
		assertEquals("5001", next.getStringExtra("extra_coupon_id"));
	}

	@Test
	public void orderFollowsTheFix() throws Exception {
		setFix(39.9140, 116.4100); // by the Wangfujing branch
		// The same two rows come back in the opposite order, so the order follows the fix and not
		// the server's order.
		ListView lv = rows(open("5001"), 2);
		assertEquals("麦香汉堡王府井店", text(lv, 0, R.id.tv_name));
		assertEquals("麦香汉堡中关村店", text(lv, 1, R.id.tv_name));
	}

	@Test
	public void withoutFixToastsAndShowsNoDistance() throws Exception {
		setFix(null, null);
		ListView lv = rows(open("5001"), 2);
		assertEquals("暂时无法获取您的位置，请稍候再试", ShadowToast.getTextOfLatestToast());
		// Without a fix the distance view is INVISIBLE, keeping its space in the row.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_distance).getVisibility());
	}
}
