/*
 * Shows the profile hub screen. onResume refreshes every part each time the screen comes forward:
 * the login state sets the title button and greeting, FavorStore gives the favourite count,
 * CouponDb gives the unused-coupon badge for the current account, and preferences drive the credit
 * dot. onClick opens the favourites, purchased coupons, points page and change-password screens,
 * or dials the hotline. The purchased and credit rows send logged-out users to login through
 * onRightButtonClick instead.
 */
package cn.briletia.coupon.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.util.PhoneUtils;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.net.ServerApi;
import cn.briletia.coupon.util.PreferenceHelper;
import cn.briletia.coupon.util.UserInfo;
import cn.briletia.coupon.util.UserManager;
import cn.briletia.coupon.util.WebOpener;
import cn.briletia.coupon.widget.TwoLineView;

import java.util.Calendar;
import java.util.Date;

public class MyPocket extends BaseActivity {
    private TextView greetingView;
    private TwoLineView favorRow, purchasedRow, creditRow, changePwdRow, hotlineRow;
    private TextView purchasedBadge;
    private ImageView creditDot;
    private View purchasedDivider, creditDivider, changePwdDivider;
    
    private void refreshLoginState() {
        if (UserManager.getInstance().isLoggedIn(this))
            showLoggedInView();
        else
            showLoggedOutView();
    }
    
    private void updateFavorCount() {
        // A store is opened for each call and closed straight after the count is read.
        final FavorStore fs = new FavorStore(this);
        final int count = fs.getCount();
        fs.close();
        favorRow.setContent("已收藏：" + count + "张优惠券");
    }
    
    private void updatePurchasedBadge() {
        int count;
        
        final CouponDb db = new CouponDb(this);
        final UserInfo account = UserManager.getInstance().getUserInfo(this);
        
        // With no user or no account name the count is 0, which hides the badge.
        if (account == null || account.account == null)
            count = 0;
        else
            count = db.getCoupons(account.account, PurchasedCoupons.unusedStatuses).size();
        db.close();
        
        if (count == 0)
            purchasedBadge.setVisibility(View.GONE);
        else {
            purchasedBadge.setVisibility(View.VISIBLE);
            purchasedBadge.setText(String.valueOf(count));
        }
    }
    
    // Shows the dot while credit is flagged and the credit page was not opened today.
    private void updateCreditDot() {
        final boolean creditFlag = PreferenceHelper.getInstance(this).getBoolean("credit_flag", false);
        final int creditDay = PreferenceHelper.getInstance(this).getInt("credit_day", 0);
        // The stored day and today are both day-of-year values: with credit_day 120, the dot is
        // hidden on day 120 and shown on day 121.
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        
        // credit_day defaults to 0, which never equals a day of year (1 to 366), so flagged credit
        // shows the dot until the credit row is first tapped.
        if (creditFlag == true && creditDay != today)
            creditDot.setVisibility(View.VISIBLE);
        else
            creditDot.setVisibility(View.GONE);
    }
    
    private void showLoggedInView() {
        // Reached only from refreshLoginState after isLoggedIn is true, so account is read here
        // without a null check.
        final UserInfo account = UserManager.getInstance().getUserInfo(this);
        
        titleBar.setRightButtonText("注销");
        greetingView.setText(account.account + "，您好");
        
        purchasedRow.setVisibility(View.VISIBLE);
        changePwdRow.setVisibility(View.VISIBLE);
        creditRow.setVisibility(View.VISIBLE);
        
        purchasedDivider.setVisibility(View.VISIBLE);
        changePwdDivider.setVisibility(View.VISIBLE);
        creditDivider.setVisibility(View.VISIBLE);
    }
    
    final void showLoggedOutView() {
        titleBar.setRightButtonText("登录");
        greetingView.setText("欢迎使用橙子优惠券");
        
        // Only the change-password row is hidden; the purchased and credit rows keep their
        // visibility, and their clicks route to login while logged out.
        changePwdRow.setVisibility(View.GONE);
        changePwdDivider.setVisibility(View.GONE);
    }
    
    private void openPointsPage() {
        // Only the {city_id} placeholder is substituted, using the city id of the current
        // location.
        final String url = ServerApi.baseUrl() + "/integral/list.php?ssid=_briletia_session&screen_width={screen_width}&cid={city_id}&platform=android"
                .replace("{city_id}", "" + LocationManager2.getInstance(this).getCurrentLocation().getCityId());
        
        WebOpener.open(this, url, "我的积分", 1);
    }
    
    private void confirmLogout() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重要");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("确定注销账户？");
        // LogoutListener receives this activity and runs only when the user confirms.
        builder.setPositiveButton("确定", new LogoutListener(this));
        builder.setNegativeButton("取消", null).show();
    }
    
    @Override
    protected void initViews() {
        super.initViews();

        greetingView = (TextView) findViewById(R.id.greeting);
        favorRow = (TwoLineView) findViewById(R.id.favor);
        favorRow.setOnClickListener(this);
        purchasedRow = (TwoLineView) findViewById(R.id.purchased);
        purchasedRow.setOnClickListener(this);
        creditRow = (TwoLineView) findViewById(R.id.credit);
        creditRow.setOnClickListener(this);
        changePwdRow = (TwoLineView) findViewById(R.id.change_pwd);
        changePwdRow.setOnClickListener(this);
        hotlineRow = (TwoLineView) findViewById(R.id.hotline);
        hotlineRow.setOnClickListener(this);

        purchasedBadge = (TextView) findViewById(R.id.purchased_badge);
        creditDot = (ImageView) findViewById(R.id.credit_dot);

        purchasedDivider = findViewById(R.id.divider_2);
        creditDivider = findViewById(R.id.divider_3);
        changePwdDivider = findViewById(R.id.divider_4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_pocket;
    }
    
    @Override
    protected void onRightButtonClick() {
        if (!UserManager.getInstance().isLoggedIn(this)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            confirmLogout();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back always finishes this screen directly.
        finish();
    }
    
    @Override
    public void onClick(final View v) {
        super.onClick(v);
        
        if (v == favorRow) {
            startActivity(new Intent(this, FavorCoupons.class));

        } else if (v == purchasedRow) {
            if (!UserManager.getInstance().isLoggedIn(this)) {
                onRightButtonClick();
            } else {
                startActivity(new Intent(this, PurchasedCoupons.class));
            }

        } else if (v == creditRow) {
            // Today is stored before the login check, so the credit dot is hidden on the next
            // onResume even when the user is sent to login.
            final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            PreferenceHelper.getInstance(this).putInt("credit_day", today);
            
            if (!UserManager.getInstance().isLoggedIn(this)) {
                onRightButtonClick();
            } else {
                openPointsPage();
            }
            
        } else if (v == changePwdRow) {
            startActivity(new Intent(this, ChangePwdActivity.class));
            
        } else if (v == hotlineRow) {
            final Date date = new Date();
            final int hours = date.getHours();
            // Hours run 0 to 23 in local time: 21:30 gives 21 and no toast, while 22:00 or 08:59
            // shows the toast; the dial below happens in every case.
            if (hours < 9 || hours > 21) {
                CommonToast.makeText(this, "当前不在服务时间哦...").show();
            }
            
            PhoneUtils.dial(this, getResources().getString(R.string.service_hotline));
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs on every resume, so changes made on child screens, such as a login, new favourites
        // or purchases, appear on return.
        refreshLoginState();
        updateFavorCount();
        updatePurchasedBadge();
        updateCreditDot();
    }
}
