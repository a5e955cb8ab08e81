/*
 * Shows the account's purchased coupons in three pager tabs: unused (including refund in
 * progress), used and expired. onResume builds the pager straight from CouponManager's lists when
 * all three groups are cached and no refresh is forced. Otherwise it runs RefreshCouponsTask on
 * couponDb, with a RefreshCallback bound to this activity. refreshCache copies each status group
 * from the database into CouponManager, and setupPager restores the last page. onLoadError swaps
 * the pager for a TipsView that offers a retry or the activation flow. couponDb lives from
 * onCreate to onDestroy.
 */
package cn.briletia.coupon.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.api.model.CouponStatus;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseDetailActivity;
import cn.briletia.coupon.model.MCouponRecord;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.UserInfo;
import cn.briletia.coupon.util.UserManager;
import cn.briletia.coupon.widget.TipsView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class PurchasedCoupons extends BaseDetailActivity {
    /**
     * Refund-in-progress coupons are grouped with unused ones; MyPocket also uses this array for
     * its badge count.
     */
    public static final CouponStatus[] unusedStatuses = { CouponStatus.UNUSED, CouponStatus.REFUND_IN_PROCESS };
    public static final CouponStatus[] usedStatuses = { CouponStatus.USED };
    public static final CouponStatus[] expiredStatuses = { CouponStatus.EXPIRED };
    // One status group per pager tab.
    public static final CouponStatus[][] allStatuses = { unusedStatuses, usedStatuses, expiredStatuses };
    
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private CouponPagerAdapter pagerAdapter;
    private CouponDb couponDb;
    private RefreshCouponsTask refreshTask;
    private boolean forceRefresh;
    private TipsView emptyTips;
    
    /**
     * The current page is saved on pause and before each load, and setupPager restores it.
     */
    private int savedPage = 0;
    
    static String getAccountName(final Context context) {
        final UserInfo account = UserManager.getInstance().getUserInfo(context);
        // Gives an empty account name when no user is logged in.
        return account != null ? account.account : "";
    }
    
    private void checkExpiredCoupons() {
        final List<MCouponRecord> coupons = CouponManager.getInstance().getCouponsByStatus(unusedStatuses);
        
        for (MCouponRecord c : coupons) {
            // One unused coupon past its deadline is enough to force a refresh, and the loop stops
            // at the first one found.
            if (TimeUtils.currentTime() > c.getDeadline()) {
                forceRefresh = true;
                break;
            }
        }
    }
    
    final void loadCoupons() {
        // The page is saved before the refresh, because setupPager later installs a new adapter
        // and restores this index.
        savedPage = viewPager.getCurrentItem();
        
        refreshTask = new RefreshCouponsTask(this, couponDb);
        refreshTask.setShowCodeMsg(false);
        refreshTask.setCallback(new RefreshCallback(this));
        refreshTask.execute();
    }
    
    final void refreshCache() {
        for (final CouponStatus[] statuses : allStatuses) {
            final List cached = CouponManager.getInstance().getCouponsByStatus(statuses);
            // Each cached list returned by CouponManager is cleared and refilled in place from the
            // database, one status group per pass.
            cached.clear();
            cached.addAll(couponDb.getCoupons(getAccountName(this), statuses));
        }
    }
    
    final void setupPager() {
        pagerAdapter = new CouponPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // The indicator starts at tab 0, then the pager is moved to the saved page.
        tabIndicator.setCurrentItem(0);
        viewPager.setCurrentItem(savedPage);
    }
    
    protected void onLoadError(ApiTask task, int code) {
        if (emptyTips == null) {
            emptyTips = new TipsView(this);
        }

        final String codeMsg = task.getCodeMsg(code);
        emptyTips.setContent(codeMsg);

        // Code -1 offers a retry only while no pager has been built; NOT_ACTIVATED links to
        // activation; any other code shows only the message.
        if (code == -1 && pagerAdapter == null) {
            emptyTips.setTips("点击刷新");
            emptyTips.setOnClickListener(new RetryListener(this));

        } else if (code == RefreshCouponsTask.NOT_ACTIVATED) {
            emptyTips.setTips("点击进入激活流程");
            emptyTips.getTipsView().setOnClickListener(new ActivateListener(this));
        }

        // Hiding first detaches the view so that showEmptyTips, which adds it only when it has no
        // parent, attaches it again on top.
        hideEmptyTips();
        showEmptyTips();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_purchased_coupons;
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }
    
    @Override
    protected void reload() {
        loadCoupons();
    }
    
    protected CouponDb getCouponDb() {
        // Created lazily and reused, so onCreate and later callers share one database helper.
        if (couponDb == null)
            couponDb = new CouponDb(this);
        return couponDb;
    }
    
    protected void hideEmptyTips() {
        if (emptyTips != null) {
            ((ViewGroup) findViewById(R.id.gallery_root)).removeView(emptyTips);
            viewPager.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.VISIBLE);
        }
    }
    
    protected void showEmptyTips() {
        // The parent check stops the same view from being added twice.
        if (emptyTips != null && emptyTips.getParent() == null) {
            ((ViewGroup) findViewById(R.id.gallery_root)).addView(emptyTips);
            viewPager.setVisibility(View.INVISIBLE);
            tabIndicator.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 102 with RESULT_OK reloads the coupons before the base class sees the
        // result.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            loadCoupons();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The "extra_forse_refresh" key is read exactly as written; when it is missing, the cache
        // may be used.
        forceRefresh = getIntent().getBooleanExtra("extra_forse_refresh", false);
        couponDb = getCouponDb();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending refresh is cancelled before the database it writes through is closed.
        if (refreshTask != null)
            refreshTask.cancel(true);
        couponDb.close();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        savedPage = viewPager.getCurrentItem();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The cache counts as loaded when CouponManager holds exactly as many lists as there are
        // status groups (3).
        boolean isCacheLoaded = CouponManager.getInstance().getAllCoupons().size() == allStatuses.length;
        checkExpiredCoupons();
        
        if (isCacheLoaded && !forceRefresh) {
            setupPager();
        } else {
            // The flag is cleared, so a later resume can use the cache unless an expired coupon
            // sets it again.
            forceRefresh = false;
            loadCoupons();
        }
    }
}
