/*
 * Exercises the older slider and detail screens along the path a user takes. A BrandCoupons page
 * loads a brand's coupons from CouponServer, a tapped row yields the intent that builds
 * CouponDetailsSlider, and the slider's pages, footer bar and title bar button are then driven.
 * The wallet tests register a wallet package and read the broadcasts and started activities the
 * app aims at it, and compare ids against the wallet tickets the server holds. Static singletons
 * and the server are reset before every test, so favourites and cached coupons from one test
 * cannot appear in the next.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.activity.pay.OrderActivity;
import cn.briletia.coupon.activity.pay.OrderRecorder;
import cn.briletia.coupon.activity.profile.FavorStore;
import cn.briletia.coupon.samsungwallet.SWalletHandler;
import cn.briletia.coupon.samsungwallet.SWalletUtil;
import cn.briletia.coupon.task.CouponSyncTask;
import cn.briletia.coupon.util.BrandedCoupon;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.widget.CouponFooterBar;
import cn.briletia.stubserver.CouponServer;

/** Older generation: the coupon slider and detail screens, their footer bar and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class CouponSliderTest {

    /** A clean install: the stores of an earlier test's application are dropped, the stand-in server runs. */
    static void cleanInstall() {
        // These static instances would otherwise keep a previous test's context and database; they
        // are nulled so they are built again for this test's application.
        TestUtil.clearStatic(CouponDao.class, "instance");
        TestUtil.clearStatic(cn.briletia.coupon.db.DBHelper.class, "mIns");
        CouponManager.getInstance().clearCache();
        // The server is started first, then reset to its initial data.
        CouponServer.start();
        CouponServer.reset();
    }

    /** The brand page as the user opens it, with its coupons loaded from the server. */
    static BrandCoupons brandPage(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandCoupons.class).putExtra("EXTRA_BRAND_ID", id);
        BrandCoupons page = Robolectric.buildActivity(BrandCoupons.class, intent).setup().get();
        // The page is returned only once both the brand and at least one coupon are set, since
        // tests read page.brand and page.items directly.
        TestUtil.waitUntil(() -> page.brand != null && page.items.size() > 0);
        return page;
    }

    /** Taps the brand page's coupon row and opens the slider it starts. */
    static CouponDetailsSlider openSlider(BrandCoupons page, int row) {
        // No row view is passed, so the list's listener receives only the position and the id.
        page.listView.performItemClick(null, row, row);
        Intent intent = shadowOf(page).getNextStartedActivity();
        CouponDetailsSlider slider = Robolectric.buildActivity(CouponDetailsSlider.class, intent).setup().get();
        // Runs work the slider posted while it was set up, so callers see its current page in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        return slider;
    }

    static View page(CouponDetailsSlider slider) {
        // The fragment behind the pager's current item; its view exists only once the fragment has
        // been created, which is why openSlider idles the looper first.
        return slider.getCurrentPage().getView();
    }

    @Before
    public void setUp() {
        cleanInstall();
    }

    @Test
    public void sliderOpensOnTheTappedCouponPagesThroughTheBrandAndFavoursOne() {
        BrandCoupons brand = brandPage(101);
        CouponDetailsSlider slider = openSlider(brand, 1);
        Coupon second = (Coupon) brand.items.get(1);
        // Row 1 of the brand page must open the slider on item 1.
        assertEquals(1, slider.viewPager.getCurrentItem());
        assertEquals("麦香汉堡", ((TextView) slider.titleBarView.findViewById(R.id.title)).getText().toString());
        assertEquals(second.getName(), ((TextView) page(slider).findViewById(R.id.coupon_name)).getText().toString());
        assertEquals(View.VISIBLE, slider.findViewById(R.id.prev).getVisibility());
        // The next arrow hides only when item 1 is the last page, that is when the brand has
        // exactly two coupons.
        assertEquals(brand.items.size() == 2 ? View.GONE : View.VISIBLE, slider.findViewById(R.id.next).getVisibility());

        slider.findViewById(R.id.prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, slider.viewPager.getCurrentItem());
        // On item 0 the prev arrow hides, because nothing comes before the first page.
        assertEquals(View.GONE, slider.findViewById(R.id.prev).getVisibility());
        Coupon first = (Coupon) brand.items.get(0);
        assertEquals(first.getName(), ((TextView) page(slider).findViewById(R.id.coupon_name)).getText().toString());
        assertEquals(8, slider.walletData.getView().size());

        // Into the pocket: the coupon flies there, the tip says so, and the pocket counts it.
        Button favor = (Button) page(slider).findViewById(R.id.favor);
        favor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消收藏", favor.getText().toString());
        // The favour starts an animation that keeps running until the pocket container is tapped
        // below.
        assertTrue(slider.animating);
        assertEquals(View.VISIBLE, slider.pocketContainer.getVisibility());
        // The favourite is checked in two places: it is stored in FavorStore and also cached under
        // FavorStore.BRAND_ID in CouponManager.
        assertEquals(1, new FavorStore(slider).getCount());
        assertEquals(first.getId(), ((Coupon) CouponManager.getInstance().getCoupons(FavorStore.BRAND_ID).get(0)).getId());
        slider.pocketContainer.performClick();
        assertFalse(slider.animating);

        // The favourites open in the slider as the virtual brand -10003, titled by the coupon's brand.
        Intent fromFavors = new Intent(slider, CouponDetailsSlider.class).putExtra("extra_brand_id", -10003)
                .putExtra("extra_default_coupon_id", first.getId()).putExtra("extra_pocket_visible", false);
        // Built straight from an intent, not through a brand page; the title must still come from
        // the favoured coupon's brand.
        CouponDetailsSlider favors = Robolectric.buildActivity(CouponDetailsSlider.class, fromFavors).setup().get();
        assertFalse(favors.isFinishing());
        assertEquals("麦香汉堡", ((TextView) favors.titleBarView.findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, favors.titleBarView.getRightButton().getVisibility());

        // The first slider's button toggles back, which removes the coupon from the store again.
        favor.performClick();
        assertEquals("收藏", favor.getText().toString());
        assertEquals(0, new FavorStore(slider).getCount());
    }

    @Test
    public void footerBarBuysABoughtCouponAndUsesAShownOne() {
        // Brand 103's first coupon is expected to offer a buy button rather than a use button.
        CouponDetailsSlider buy = openSlider(brandPage(103), 0);
        CouponFooterBar footer = buy.getCurrentPage().getFooterBar();
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("购买", footer.getButton().getText().toString());
        footer.getButton().performClick();
        Intent order = shadowOf(buy).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The order info arrives as a parcelable. Its total of 160.0 is a double, so it is
        // compared with a 0.001 tolerance.
        OrderRecorder.OrderInfo info = order.getParcelableExtra("extra_order_info_order");
        assertEquals(5006, info.getCouponId());
        assertEquals(103, info.getBrandId());
        assertEquals(160.0, info.getTotal(), 0.001);

        // A coupon shown at the shop: "使用" opens the sound coupon, which ends the pocket guide.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT, true);
        CouponDetailsSlider use = openSlider(brandPage(101), 0);
        footer = use.getCurrentPage().getFooterBar();
        assertEquals("使用", footer.getButton().getText().toString());
        // Tapping the logo starts the animation; the use button must then both show
        // CouponDetailFragment and stop that animation.
        footer.getLogoView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(use.animating);
        footer.getButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(use.getSupportFragmentManager().findFragmentByTag(CouponDetailFragment.class.getName()));
        assertFalse(use.animating);
        // Finishing the sound coupon pops its fragment and leaves the back stack empty.
        use.findViewById(R.id.sound_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, use.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void detailScreenShowsOneCouponAndZoomsItsLogo() {
        BrandCoupons brand = brandPage(101);
        // Only the brand id is passed, and the screen is expected to show the brand's first
        // coupon.
        Intent intent = new Intent(brand, CouponDetailsActivity.class).putExtra("extra_brand_id", 101);
        CouponDetailsActivity details = Robolectric.buildActivity(CouponDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("麦香汉堡", ((TextView) details.titleBar.findViewById(R.id.title)).getText().toString());
        View page = details.detailFragment.getView();
        assertEquals(((Coupon) brand.items.get(0)).getName(), ((TextView) page.findViewById(R.id.coupon_name)).getText().toString());

        details.detailFragment.getFooterBar().getLogoView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // zoomed and animContainer track the logo zoom; tapping the container undoes it.
        assertTrue(details.zoomed);
        assertEquals(View.VISIBLE, details.animContainer.getVisibility());
        details.animContainer.performClick();
        assertFalse(details.zoomed);
    }

    static void installWallet() {
        // Registers a package under the wallet's package name, so the app's package lookups find
        // the wallet installed.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = SWalletUtil.SWalletApp;
        wallet.applicationInfo = new ApplicationInfo();
        wallet.applicationInfo.packageName = SWalletUtil.SWalletApp;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
    }

    static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Scans to the end so the latest matching broadcast wins, since every slider opened
            // sends its own; the result is null when nothing matched.
            last = action.equals(i.getAction()) ? i : last;
        }
        return last;
    }

    static Intent nextStarted(Activity a) {
        // peek leaves the intent queued, so the wait does not consume it before it is popped.
        TestUtil.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void walletAddsTheCouponAsATicketOnTheServerAndStoresItsId() {
        installWallet();
        CouponDetailsSlider slider = openSlider(brandPage(101), 0);
        // Opening the slider with the wallet present sends the check broadcast. It is addressed to
        // the wallet package and names the action the reply must use.
        Intent check = lastBroadcast("com.sec.android.wallet.action.CHECK_TICKET");
        assertEquals(SWalletUtil.SWalletApp, check.getPackage());
        assertEquals("com.sample.partners.action.CHECK_TICKET_RESULT", check.getStringExtra("RESULT_ACTION"));

        slider.titleBarView.getRightButton().performClick();
        Intent download = nextStarted(slider);
        assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity", download.getComponent().getClassName());
        // The server creates the ticket id and it is read back from wallet_tickets by serial 5001.
        // It must match both the download intent and the id the handler stored for that serial.
        String ticketId = CouponServer.find("wallet_tickets", "serial", "5001").getString("ticketId");
        assertEquals(ticketId, download.getStringExtra("TICKET_ID"));
        assertEquals(ticketId, new SWalletHandler(slider).getTicketId("5001"));

        // Next time the stored ticket is checked with the wallet (the answer sets the button) and opens there.
        CouponDetailsSlider again = openSlider(brandPage(101), 0);
        check = lastBroadcast("com.sec.android.wallet.action.CHECK_TICKET");
        assertEquals(ticketId, check.getStringExtra("TICKET_ID"));
        // The test sends the reply itself, echoing the check's TICKET_ID and BOUNCE_ID with result
        // code 1. That reply must switch the right button's background to the extra-button
        // drawable.
        again.sendBroadcast(new Intent("com.sample.partners.action.CHECK_TICKET_RESULT").putExtra("TICKET_ID", ticketId)
                .putExtra("BOUNCE_ID", check.getStringExtra("BOUNCE_ID")).putExtra("RESULT_CODE", 1)); // deleted in the wallet
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.coupon_detail_extra_button_bg,
                shadowOf(again.titleBarView.getRightButton().getBackground()).getCreatedFromResId());
        again.titleBarView.getRightButton().performClick();
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity", view.getComponent().getClassName());
        assertEquals(ticketId, view.getStringExtra("TICKET_ID"));
    }

    @Test
    public void walletResultCodes() {
        CouponDetailsSlider noWallet = openSlider(brandPage(101), 0);
        noWallet.titleBarView.getRightButton().performClick();
        // With no wallet installed, the button opens the store's details page for the wallet
        // instead.
        assertEquals("market://details?id=com.sec.android.wallet", shadowOf(noWallet).getNextStartedActivity().getDataString());

        installWallet();
        CouponDetailsSlider slider = openSlider(brandPage(101), 0);
        SWalletUtil util = new SWalletUtil(slider);
        // Both loadToWallet calls reuse the same walletData, so the second reaches a serial the
        // server already knows and must open the existing ticket.
        util.loadToWallet(slider, slider.walletData); // 201: added
        Intent download = nextStarted(slider);
        assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity", download.getComponent().getClassName());
        util.loadToWallet(slider, slider.walletData); // 200 TKA1N2005: known serial, its id is asked for and shown
        Intent view = nextStarted(slider);
        assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity", view.getComponent().getClassName());
        assertEquals(download.getStringExtra("TICKET_ID"), view.getStringExtra("TICKET_ID"));

        String server = System.getProperty("coupon.server");
        // Port 1 on the loopback address sends the next upload to a closed port. The old value is
        // restored in finally so later tests still reach CouponServer.
        System.setProperty("coupon.server", "http://127.0.0.1:1");
        try {
            util.loadToWallet(slider, slider.walletData);
            TestUtil.waitUntil(() -> "下载票券失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("coupon.server", server);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void walletImageAlreadyAtTicketSizeIsEncoded() {
        // immutable, as a decoded image is
        Bitmap ticketSized = Bitmap.createBitmap(SWalletUtil.ImageWidth, SWalletUtil.ImageHeight, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, false);
        assertNotNull(SWalletUtil.bmpToBase64(ticketSized));
    }

    @Test
    public void walletImageFromAnEmptyCachedFileIsNoBytes() throws Exception {
        File empty = File.createTempFile("coupon", ".png");
        byte[][] read = new byte[1][];
        // The read runs on a daemon thread joined for at most five seconds. A read that never
        // returns leaves read[0] null, so the test fails instead of hanging the run.
        Thread reader = new Thread(() -> read[0] = SWalletUtil.getBytesFromFile(empty));
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertEquals(0, read[0].length);
    }

    @Test
    public void couponSyncRefreshesTheStoredCouponsAsMainTabHostRunsIt() {
        BrandCoupons brand = brandPage(101);
        FavorStore store = new FavorStore(brand);
        Coupon live = (Coupon) brand.items.get(0);
        // The stored copy gets a stale name so the sync has something to overwrite.
        live.name = "旧名字";
        store.add(live, null);
        Coupon expired = new Coupon();
        // A bare coupon carrying only id 5003 is stored with the loaded brand; the server data
        // lists that coupon as already ended.
        expired.id = 5003;
        store.add(expired, brand.brand);

        // as MainTabHost.refreshCouponBadge runs it
        CouponDao dao = CouponDao.getInstance(brand);
        // Both coupons must be in the DAO before the sync runs.
        assertEquals(2, dao.getCount());
        CouponSyncTask task = CouponSyncTask.getInstance(brand);
        // The singleton task must be given the DAO's coupons before execute is called.
        task.setCoupons(dao.getCoupons());
        task.execute();
        // execute returns at once, so the AsyncTask status is polled until it reaches FINISHED.
        TestUtil.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        List favors = store.getCoupons();
        // After the sync only the live coupon remains, with its name refreshed and its brand
        // attached.
        assertEquals(1, favors.size());
        assertEquals(live.getId(), ((Coupon) favors.get(0)).getId());
        assertFalse("旧名字".equals(((Coupon) favors.get(0)).getName()));
        assertEquals("麦香汉堡", ((BrandedCoupon) favors.get(0)).getBrand().getName());
    }
}
