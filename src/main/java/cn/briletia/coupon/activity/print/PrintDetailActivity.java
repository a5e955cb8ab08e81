/*
 * Pages through one brand's coupons in a ViewPager, starting at the position passed in, with prev
 * and next buttons that hide at the ends. It works on the flags array received from PrintActivity
 * and registers it as the activity result in onCreate, so leaving the screen hands the flags back
 * under request code 8888. The print button goes straight to PrintConfirmActivity when any flag is
 * set. A receiver for the hint_print action is registered while the screen is resumed and removed
 * on pause.
 */
package cn.briletia.coupon.activity.print;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseDetailActivity;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.widget.TipPopup;
import cn.briletia.common.widget.CommonToast;

import java.util.List;

/**
 * 优惠券详细打印活动
 */
public class PrintDetailActivity extends BaseDetailActivity implements
        ViewPager.OnPageChangeListener {

    private Brand brand;
    boolean[] printedFlags;

    private LinearLayout printButton;

    private LinearLayout addedAnchor;
    private DetailPagerAdapter pagerAdapter;
    private ViewPager pager;
    private TextView countText;
    private List coupons;

    private Button prevButton;
    private Button nextButton;

    /**
     * Created once per activity and paired between onResume and onPause.
     */
    private BroadcastReceiver printReceiver = new PrintReceiver(this);
    int brandId;
    private int startPosition;

    @Override
    protected int layoutId() {
        return R.layout.layout_print_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();

        printButton = (LinearLayout) findViewById(R.id.print_button);
        printButton.setOnClickListener(this);

        addedAnchor = (LinearLayout) findViewById(R.id.print_anchor);

        countText = ((TextView) findViewById(R.id.count));

        prevButton = (Button) findViewById(R.id.prev);
        nextButton = (Button) findViewById(R.id.next);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        pagerAdapter = new DetailPagerAdapter(this,
                getSupportFragmentManager(), coupons);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        // Called directly so the button visibility matches the starting page. It reads coupons,
        // which onCreate loads before super.onCreate.
        onPageSelected(startPosition);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(startPosition);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == printButton) {
            // 确认打印
            if (countPrinted() == 0) {
                CommonToast.makeText(this, "您还没有选择任何需要打印的优惠券").show();
            } else {
                Intent intent = new Intent(this, PrintConfirmActivity.class);
                intent.putExtra("EXTRA_IS_PRINTED",
                        printedFlags);
                intent.putExtra("EXTRA_BRAND_ID", brandId);
                startActivity(intent);
            }
        } else if (v == prevButton) {
            int pos = pager.getCurrentItem();
            if (pos > 0) {
                pager.setCurrentItem(pos - 1, true);
            }
        } else if (v == nextButton) {
            int pos = pager.getCurrentItem();
            // Stops on the last page, so with 5 coupons the next button does nothing at position
            // 4.
            if (pos < coupons.size() - 1) {
                pager.setCurrentItem(pos + 1, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        brandId = getIntent().getIntExtra("EXTRA_BRAND_ID", -1);
        brand = CouponManager.getInstance().getBrand(brandId);
        printedFlags = getIntent().getBooleanArrayExtra("EXTRA_IS_PRINTED");
        startPosition = getIntent().getIntExtra("EXTRA_POSITION", 0);
        // Loaded before super.onCreate, since initViews builds the pager adapter from coupons and
        // onPageSelected reads its size.
        coupons = CouponManager.getInstance().getCoupons(brand.getId());
        // The result is set up front, so the flags extra is delivered back even when the user
        // leaves with the back button without further calls.
        Intent i = new Intent();
        i.putExtra("EXTRA_IS_PRINTED", printedFlags);
        setResult(RESULT_OK, i);
        super.onCreate(savedInstanceState);
        titleBar.setTitleText(brand.getName() == null ? "" : brand.getName());
        updateCount();
    }

    final void updateCount() {
        countText.setText(String.valueOf(countPrinted()));
    }

    private int countPrinted() {
        int count = 0;
        // Scans a fixed 256 slots, so the incoming array must have at least 256 entries, as
        // PrintActivity allocates.
        for (int i = 0; i < 256; ++i) {
            if (printedFlags[i]) {
                ++count;
            }

        }
        return count;
    }

    final void showAddedTip() {
        LayoutInflater inflater = this.getLayoutInflater();
        View tipView = inflater.inflate(R.layout.tip_view, null);
        TextView msgText = (TextView) tipView.findViewById(R.id.msg);
        msgText.setText("您已添加一张优惠券");
        TipPopup popup = new TipPopup(this);
        popup.setDismissDelay(1000L);
        popup.setContentView(tipView);
        popup.showAsDropDown(addedAnchor);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // Both buttons are first made visible, then hidden at an end. With one coupon, position 0
        // is also the last, so both end up hidden.
        if (pos == 0) {
            prevButton.setVisibility(View.GONE);
        }
        if (pos == coupons.size() - 1) {
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, and the exception is ignored so
        // onPause still completes.
        try {
            unregisterReceiver(printReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering hint_print broadcasts to this
        // receiver.
        registerReceiver(printReceiver, new IntentFilter(
                "hint_print"), RECEIVER_NOT_EXPORTED);
    }
}
