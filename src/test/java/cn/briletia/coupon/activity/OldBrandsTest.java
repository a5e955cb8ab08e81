/*
 * Drives the older category, category-brands and nearby-brands screens under Robolectric against
 * CouponServer, checking their rows, paging, the tips view's empty states and which activity each
 * click starts. Every test begins from OldMainTest.cleanInstall, which drops the process
 * singletons, so the selected city and location fix set by one test do not carry into the next.
 * The lists are filled after setup returns, so the helpers and tests wait through
 * TestUtil.waitUntil before asserting. City and fix must be arranged before an activity is built,
 * because the screens read them when they load.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.briletia.api.model.Brand;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.model.NShop;
import cn.briletia.coupon.widget.TipsView;

/** Older generation: categories, a category's brands in pages, the nearby brands and their empty states. */
@RunWith(RobolectricTestRunner.class)
public class OldBrandsTest {

    @Before
    public void setUp() {
        // cleanInstall also starts CouponServer so the screens' requests are answered; without it,
        // the city chosen in an earlier test would stay selected.
        OldMainTest.cleanInstall();
    }

    /**
     * The city is selected before SortList is built because the screen loads categories for the
     * selected city; it returns only once items is non-empty, so callers can read rows at once.
     */
    private static SortList openCategories(int city) {
        OldMainTest.selectCity(city);
        SortList list = Robolectric.buildActivity(SortList.class).setup().get();
        TestUtil.waitUntil(() -> list.items.size() > 0);
        return list;
    }

    /**
     * Waits until the tips view is shown, then joins its content and tip text with a slash, so
     * content "A" and tips "B" give "A/B" and one assertEquals checks both.
     */
    private static String tips(TipsView tips) {
        TestUtil.waitUntil(() -> tips.getVisibility() == View.VISIBLE);
        return tips.getContent() + "/" + tips.getTips();
    }

    @Test
    public void categoriesShowTheirFirstBrandsAndOpenTheCategoryOrTheBrand() {
        SortList list = openCategories(1);
        assertEquals("北京", ((TextView) list.findViewById(R.id.switch_city)).getText().toString());
        ListAdapter rows = list.listView.getAdapter();
        // Position 1 is taken as the first category's header row, whose click starts SortBrands
        // with extra_sort_id 1.
        View header = rows.getView(1, null, list.listView);
        assertEquals("美食", ((TextView) header.findViewById(R.id.sort_name)).getText().toString());
        header.performClick();
        Intent more = shadowOf(list).getNextStartedActivity();
        assertEquals(SortBrands.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("extra_sort_id", 0));

        // Position 2 is the row under that header, holding three brand cells; clicking the first
        // starts BrandCoupons with the Brand passed as a serializable extra.
        ViewGroup firstRow = (ViewGroup) rows.getView(2, null, list.listView);
        assertEquals(3, firstRow.getChildCount());
        firstRow.getChildAt(0).performClick();
        Intent brand = shadowOf(list).getNextStartedActivity();
        assertEquals(BrandCoupons.class.getName(), brand.getComponent().getClassName());
        assertEquals("麦香汉堡", ((Brand) brand.getSerializableExtra("EXTRA_BRAND")).getName());

        list.findViewById(R.id.switch_city).performClick();
        assertEquals(SwitchCity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryBrandsComeTenAPageAndMoreLoadsTheNext() {
        // Selects city 3 and waits for its categories before opening category 5 directly through
        // an explicit intent.
        openCategories(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortBrands.class).putExtra("extra_sort_id", 5);
        SortBrands brands = Robolectric.buildActivity(SortBrands.class, intent).setup().get();
        // Category 5 holds 11 brands here: the first page fills 10 and leaves moreView visible,
        // the click fetches the remaining 1, and moreView goes away because no page follows.
        TestUtil.waitUntil(() -> brands.dataList.size() == 10);
        assertEquals(View.VISIBLE, brands.listView.getVisibility());
        assertEquals(View.VISIBLE, brands.moreView.getVisibility());
        brands.moreView.performClick();
        TestUtil.waitUntil(() -> brands.dataList.size() == 11);
        assertEquals(View.GONE, brands.moreView.getVisibility());
        // Index 9 is the last item of the first page, read after the second page was appended, so
        // appending must not reorder earlier items.
        assertEquals("广州快印店", ((Brand) brands.dataList.get(9)).getName());
    }

    @Test
    public void nearbyWithoutAFixAndLocationOffAsksToTurnItOn() {
        OldMainTest.selectCity(1);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off and no fix is simulated, so NearbyBrands has no position and no
        // way to get one, and shows the turn-on-location tip.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NearbyBrands nearby = Robolectric.buildActivity(NearbyBrands.class).setup().get();
        assertEquals("您未开启系统wifi/gps定位功能/点击去开启定位功能", tips(nearby.tipsView));
    }

    @Test
    public void nearbyInAnotherCityOffersTheSwitchThenListsBrandsNearestFirst() {
        OldMainTest.selectCity(2);
        // City 2 is selected while the fix lies in city 1, as the asserted message shows, so the
        // screen offers a switch instead of a list.
        OldMainTest.setFix(39.9135, 116.411);
        NearbyBrands nearby = Robolectric.buildActivity(NearbyBrands.class).setup().get();
        assertEquals("您选择的城市[上海]和定位城市[北京]不一致/点击切换到定位城市", tips(nearby.tipsView));
        // Clicking the tip's button changes the selected city; only then do the brands load and
        // the tips view hide.
        nearby.tipsView.getTipsView().performClick();
        assertEquals("北京", LocationManager2.getInstance(nearby).getSelectedCity().getName());
        TestUtil.waitUntil(() -> nearby.dataList.size() > 0);
        assertEquals(View.GONE, nearby.tipsView.getVisibility());
        assertEquals("麦香汉堡", ((Brand) nearby.dataList.get(0)).getName());
        // Each adjacent pair is compared, so the list must be non-decreasing in distance; equal
        // distances pass.
        for (int i = 1; i < nearby.dataList.size(); i++) {
            assertTrue(((NShop) nearby.dataList.get(i - 1)).getDistance() <= ((NShop) nearby.dataList.get(i)).getDistance());
        }
        ListView list = nearby.listView;
        // ListView positions count header views first, so getHeaderViewsCount() is the first data
        // row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(BrandCoupons.class.getName(), shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearbyWithNothingCloseSaysSo() {
        OldMainTest.selectCity(1);
        // A fix in city 1 with no supported shop near it, so the list stays empty and the tips
        // view says so.
        OldMainTest.setFix(40.25, 116.9);
        NearbyBrands nearby = Robolectric.buildActivity(NearbyBrands.class).setup().get();
        assertEquals("附近暂时没有支持的商铺/去查看其他的店铺吧", tips(nearby.tipsView));
    }
}
