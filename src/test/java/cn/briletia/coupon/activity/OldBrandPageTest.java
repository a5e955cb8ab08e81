/*
 * Tests the older brand screens BrandCoupons, BrandSubShops and CouponMapActivity against the stub
 * server. setUp uses OldMainTest helpers for a clean install, city 1 and a fixed location near
 * 中关村, so branch distances sort the same way on every run. openBrand builds the brand page from a
 * brand id and waits for the brand, its coupons and the branch count. The later screens are built
 * either from intents the page started or from its loaded brand. Assertions read the screens'
 * fields such as brand, items, listView and titleBar directly.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.api.model.Shop;
import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.util.CouponManager;

/** Older generation: a brand's page with its offline download, its branches by distance, and their map. */
@RunWith(RobolectricTestRunner.class)
public class OldBrandPageTest {

    @Before
    public void setUp() {
        OldMainTest.cleanInstall();
        OldMainTest.selectCity(1);
        OldMainTest.setFix(39.9834, 116.3162); // at 中关村
    }

    /**
     * The wait covers the brand, its coupon items and the branch count text, since the callers
     * assert on all three.
     */
    private static BrandCoupons openBrand(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandCoupons.class).putExtra("EXTRA_BRAND_ID", id);
        BrandCoupons page = Robolectric.buildActivity(BrandCoupons.class, intent).setup().get();
        TestUtil.waitUntil(() -> page.brand != null && page.items.size() > 0
                && ((TextView) page.findViewById(R.id.sub_shop_count)).length() > 0);
        return page;
    }

    /**
     * Taps the given button of the latest alert and idles the main looper so the work that button
     * posts completes before the next check.
     */
    private static void clickDialog(int which) {
        AlertDialog dialog = OldMainTest.latestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brandPageShowsTheBrandAndItsCouponsAndOpensOne() {
        BrandCoupons page = openBrand(101);
        assertEquals("麦香汉堡", ((TextView) page.titleBar.findViewById(R.id.title)).getText().toString());
        assertEquals("美式汉堡与炸鸡", ((TextView) page.findViewById(R.id.shop_desc)).getText().toString());
        assertEquals("共2家分店", ((TextView) page.findViewById(R.id.sub_shop_count)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.wifi_button).getVisibility());
        assertEquals(page.items.size(), page.listView.getAdapter().getCount());

        // Position 1 is clicked with no view. The slider must receive that coupon's id as its
        // default, and CouponManager must hold as many coupons for brand 101 as the page lists.
        page.listView.performItemClick(null, 1, 1);
        Intent slider = shadowOf(page).getNextStartedActivity();
        assertEquals(CouponDetailsSlider.class.getName(), slider.getComponent().getClassName());
        assertEquals(((Coupon) page.items.get(1)).getId(), slider.getIntExtra("extra_default_coupon_id", 0));
        assertEquals(page.items.size(), CouponManager.getInstance().getCoupons(101).size());

        page.findViewById(R.id.sub_shops_entry).performClick();
        Intent shops = shadowOf(page).getNextStartedActivity();
        assertEquals(BrandSubShops.class.getName(), shops.getComponent().getClassName());
        assertEquals(101, ((Brand) shops.getSerializableExtra("extra_brand")).getId());

        // without a brand or its id the page closes at once
        assertTrue(Robolectric.buildActivity(BrandCoupons.class).setup().get().isFinishing());
    }

    @Test
    public void brandWithoutCouponsOpenedByIdStillShowsTheBrand() {
        // Brand 104's coupons are dropped from the stub data. The finally block resets the server
        // so later tests see the full data again.
        cn.briletia.stubserver.CouponServer.data().getJSONArray("coupons")
                .removeIf(c -> ((com.alibaba.fastjson.JSONObject) c).getIntValue("shop") == 104);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandCoupons.class).putExtra("EXTRA_BRAND_ID", 104);
            BrandCoupons page = Robolectric.buildActivity(BrandCoupons.class, intent).setup().get();
            TestUtil.waitUntil(() -> page.brand != null);
            assertEquals("一品茶饮", ((TextView) page.titleBar.findViewById(R.id.title)).getText().toString());
            // Even with no coupons the brand loads: its logo URL is set and the empty-state tip is
            // shown.
            assertTrue(((cn.briletia.common.widget.AsyncImageView) page.findViewById(R.id.shop_logo)).getImageUrl().length() > 0);
            assertEquals("该商铺暂时没有优惠券", ((cn.briletia.coupon.widget.TipsView) page.findViewById(R.id.tips)).getContent());
        } finally {
            cn.briletia.stubserver.CouponServer.reset();
        }
    }

    @Test
    public void offlineDownloadExplainsOnceThenFetchesEveryCouponWithAProgressNotification() {
        BrandCoupons page = openBrand(101);
        page.findViewById(R.id.offline_download_button).performClick();
        assertTrue(shadowOf(OldMainTest.latestDialog()).getMessage().toString().startsWith("离线下载"));
        clickDialog(DialogInterface.BUTTON_POSITIVE); // 马上下载
        // A second confirm appears only over a mobile connection, so the test accepts it when it
        // is showing and carries on either way.
        if (OldMainTest.latestDialog().isShowing()) {
            clickDialog(DialogInterface.BUTTON_POSITIVE); // 继续下载 over a mobile connection
        }
        // The offline task exists right after the start and is removed once the download ends,
        // which is what the wait below watches for.
        assertNotNull(CouponManager.getInstance().getOfflineTask(101));
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        TestUtil.waitUntil(() -> CouponManager.getInstance().getOfflineTask(101) == null);
        // The notification id is the brand id, 101. Its text must begin with the count of coupons
        // the page lists.
        assertEquals("下载完毕", shadowOf(nm).getNotification(101).tickerText);
        assertEquals("coupon", shadowOf(nm).getNotification(101).getChannelId());
        assertTrue(shadowOf(nm).getNotification(101).extras.getString("android.text").startsWith("共下载" + page.items.size() + "张"));

        // The explanation was shown once: the next tap goes straight to the download.
        OldMainTest.latestDialog().dismiss();
        page.findViewById(R.id.offline_download_button).performClick();
        AlertDialog last = OldMainTest.latestDialog();
        // The check passes if there is no dialog, a closed one, or a dialog with any other
        // message.
        assertTrue(last == null || !last.isShowing() || !shadowOf(last).getMessage().toString().startsWith("离线下载"));
    }

    @Test
    public void branchesComeNearestFirstAndOpenTheirMap() {
        BrandCoupons page = openBrand(101);
        // BrandSubShops takes the page's loaded Brand in extra_brand.
        Intent intent = new Intent(page, BrandSubShops.class).putExtra("extra_brand", page.brand);
        BrandSubShops shops = Robolectric.buildActivity(BrandSubShops.class, intent).setup().get();
        TestUtil.waitUntil(() -> shops.items.size() == 2);
        assertEquals("全部分店(2)", ((TextView) shops.titleBar.findViewById(R.id.title)).getText().toString());
        ListView list = shops.listView;
        // From the fix near 中关村, the 中关村 branch sorts first and the 王府井 branch second.
        assertEquals("麦香汉堡中关村店", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.shop_name)).getText());
        assertEquals("麦香汉堡王府井店", ((Shop) shops.items.get(1)).getName());

        // Tapping the second branch opens a menu of three items, and item 0 opens the map for that
        // branch alone.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog menu = OldMainTest.latestDialog();
        assertEquals(3, menu.getListView().getAdapter().getCount());
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent single = shadowOf(shops).getNextStartedActivity();
        assertEquals(CouponMapActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("麦香汉堡王府井店", ((Shop) single.getSerializableExtra("extra_sub_shop_single")).getName());

        // The right title button opens the map with the whole branch list.
        shops.titleBar.getRightButton().performClick();
        Intent all = shadowOf(shops).getNextStartedActivity();
        assertEquals(2, ((List<?>) all.getSerializableExtra("extra_sub_shop")).size());
    }

    @Test
    public void branchMapShowsTheShopsAndRoutesToASingleOne() {
        BrandCoupons page = openBrand(101);
        Intent intent = new Intent(page, BrandSubShops.class).putExtra("extra_brand", page.brand);
        BrandSubShops shops = Robolectric.buildActivity(BrandSubShops.class, intent).setup().get();
        TestUtil.waitUntil(() -> shops.items.size() == 2);

        Intent all = new Intent(page, CouponMapActivity.class).putExtra("extra_title", "麦香汉堡")
                .putExtra("extra_sub_shop", new ArrayList<Object>(shops.items));
        CouponMapActivity map = Robolectric.buildActivity(CouponMapActivity.class, all).setup().get();
        com.mapbar.android.maps.MapView view = (com.mapbar.android.maps.MapView) map.findViewById(R.id.map_view);
        assertEquals(2, view.getOverlays().size());
        // The list map draws two overlays and hides its right button, whereas the single-shop map
        // below uses that button for routing.
        assertEquals(View.INVISIBLE, ((cn.briletia.coupon.widget.TitleBarView) map.findViewById(R.id.title_bar)).getRightButton().getVisibility());

        Shop shop = (Shop) shops.items.get(0);
        Intent one = new Intent(page, CouponMapActivity.class).putExtra("extra_sub_shop_single", shop);
        CouponMapActivity single = Robolectric.buildActivity(CouponMapActivity.class, one).setup().get();
        // The test takes the overlay at index 1 of the single-shop map and calls a with it and its
        // first item. It then expects the map view's first child to be a visible popup whose text
        // starts with the shop name.
        com.mapbar.android.maps.t overlay = (com.mapbar.android.maps.t) ((com.mapbar.android.maps.MapView) single.findViewById(R.id.map_view)).getOverlays().get(1);
        single.a(overlay, overlay.getItem(0));
        TextView popup = (TextView) ((android.view.ViewGroup) single.findViewById(R.id.map_view)).getChildAt(0);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(popup.getText().toString().startsWith(shop.getName()));
        ((cn.briletia.coupon.widget.TitleBarView) single.findViewById(R.id.title_bar)).getRightButton().performClick();
        Intent route = shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route is a VIEW intent whose daddr holds latitude and longitude formatted with %f,
        // so a latitude of 39.9834 appears as 39.983400.
        assertTrue(route.getDataString().contains("daddr=" + String.format("%f,%f", shop.getLatitude(), shop.getLongitude())));
    }
}
