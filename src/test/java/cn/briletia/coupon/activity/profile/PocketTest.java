/*
 * Exercises the pocket screens on CouponServer: MyPocket logged out and logged in, login and
 * password checks, the texted reset, favourites, and purchased coupons through activation and a
 * refund. setUp restarts and resets the server and empties CouponManager's shared coupon list, so
 * one test's state never leaks into the next. login runs PasswordLoginTask synchronously and
 * stores its user info in UserManager; this is how tests that need an account get one. Most steps
 * click a view and then read the intent the activity started, so each test moves screen by screen
 * in a fixed order.
 */
package cn.briletia.coupon.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.activity.CouponDetailsSlider;
import cn.briletia.coupon.activity.MainTabHost;
import cn.briletia.coupon.activity.pay.RefundApplyActivity;
import cn.briletia.coupon.activity.pay.RefundSubmitActivity;
import cn.briletia.coupon.model.MCouponRecord;
import cn.briletia.coupon.net.ServerApi;
import cn.briletia.coupon.task.PasswordLoginTask;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.UserManager;
import cn.briletia.coupon.widget.TwoLineView;
import cn.briletia.stubserver.CouponServer;

/** Older generation: the pocket and its account, favourite and purchased-coupon screens, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PocketTest {
    static final String PHONE = "13900139000";
    private Application app;

    @Before
    public void setUp() {
        CouponServer.start();
        CouponServer.reset();
        // CouponManager is a singleton, so its cached coupons would survive between tests unless
        // cleared here.
        CouponManager.getInstance().getAllCoupons().clear();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs in through the app's login task (the server's token is needed by later requests). */
    public static void login(String account, String password) {
        PasswordLoginTask t = new PasswordLoginTask(RuntimeEnvironment.getApplication(), account, password);
        // runBackground must return 1; asserting it stops the test at once if the credentials are
        // refused.
        assertEquals(1, t.runBackground());
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), t.getUserInfo());
    }

    private static TextView right(Activity a) {
        return (TextView) a.findViewById(R.id.right_button);
    }

    /**
     * Consumes the next started intent, so two expected starts need two calls.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Confirms the latest dialog and idles so the confirmed action takes effect before assertions
     * run.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes the intent unchanged, so an intent taken from next() keeps its component and extras.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void pocketShowsTheAccountAndOpensItsRows() {
        // with credit flagged, the dot shows until the credit row is tapped, however the pocket is opened
        cn.briletia.coupon.util.PreferenceHelper.getInstance(app).putBoolean("credit_flag", true);
        // The pocket is reached through SortList's right button, which covers the path a user
        // takes and not only a direct launch.
        cn.briletia.coupon.activity.SortList sorts = open(cn.briletia.coupon.activity.SortList.class, null);
        right(sorts).performClick();
        MyPocket p = open(MyPocket.class, next(sorts));
        assertEquals(View.VISIBLE, p.findViewById(R.id.credit_dot).getVisibility());
        assertEquals("欢迎使用橙子优惠券", ((TextView) p.findViewById(R.id.greeting)).getText().toString());
        assertEquals("登录", right(p).getText().toString());
        assertEquals(View.GONE, p.findViewById(R.id.change_pwd).getVisibility());
        assertEquals("已收藏：0张优惠券", ((TwoLineView) p.findViewById(R.id.favor)).getContentView().getText().toString());
        // While logged out, the credit row leads to LoginActivity instead of the credit page.
        p.findViewById(R.id.credit).performClick();
        assertEquals(LoginActivity.class.getName(), next(p).getComponent().getClassName());
        p.findViewById(R.id.hotline).performClick();
        assertEquals("tel:" + p.getString(R.string.service_hotline), next(p).getDataString());

        login("demo", "123456");
        // The screen is reopened after login so it reads the new UserManager state. The earlier
        // tap on credit has cleared the flag, so the dot stays hidden.
        p = open(MyPocket.class, null);
        assertEquals("demo，您好", ((TextView) p.findViewById(R.id.greeting)).getText().toString());
        assertEquals("注销", right(p).getText().toString());
        assertEquals(View.GONE, p.findViewById(R.id.credit_dot).getVisibility());
        p.findViewById(R.id.credit).performClick();
        // Once logged in, credit opens a web page whose extra_url starts with the integral list
        // path under ServerApi.baseUrl().
        assertTrue(next(p).getStringExtra("extra_url").startsWith(ServerApi.baseUrl() + "/integral/list.php?"));
        p.findViewById(R.id.change_pwd).performClick();
        assertEquals(ChangePwdActivity.class.getName(), next(p).getComponent().getClassName());

        // Logging out asks for confirmation first; after confirming, the same screen switches its
        // button back without being reopened.
        right(p).performClick();
        confirmDialog();
        assertFalse(UserManager.getInstance().isLoggedIn(app));
        assertEquals("登录", right(p).getText().toString());
    }

    @Test
    public void loginChecksTheInputAndThePasswordAndKeepsTheAccount() {
        // The checks run in order. A seven-digit account fails the phone check before the password
        // is looked at, and a five-character password fails the 6-16 rule. Only then does a
        // request reach the server, which refuses the wrong password.
        LoginActivity a = open(LoginActivity.class, null);
        TextView pwd = (TextView) a.findViewById(R.id.et_password);
        a.accountInput.setText("1390013");
        a.findViewById(R.id.start_login_button).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        a.accountInput.setText(PHONE);
        pwd.setText("12345");
        a.findViewById(R.id.start_login_button).performClick();
        assertEquals("密码应为6-16位字符", ShadowToast.getTextOfLatestToast());

        pwd.setText("654321");
        a.findViewById(R.id.start_login_button).performClick();
        TestUtil.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn(a));

        pwd.setText("123456");
        a.findViewById(R.id.start_login_button).performClick();
        // A successful login finishes the activity, and a fresh LoginActivity lists the account
        // first in its history adapter.
        TestUtil.waitUntil(a::isFinishing);
        assertEquals(PHONE, UserManager.getInstance().getUserInfo(a).account);
        assertEquals(PHONE, open(LoginActivity.class, null).historyAdapter.getItem(0));
    }

    @Test
    public void changePasswordChecksTheFieldsThenTheOldPassword() {
        login(PHONE, "123456");
        // Mismatched new and confirm fields are caught locally. Only when they match does the
        // server check the old password.
        ChangePwdActivity a = open(ChangePwdActivity.class, null);
        TextView old = (TextView) a.findViewById(R.id.et_old_pwd), pwd = (TextView) a.findViewById(R.id.et_new_pwd),
                confirm = (TextView) a.findViewById(R.id.et_confirm_pwd);
        old.setText("000000");
        pwd.setText("abcdef");
        confirm.setText("abcdeg");
        a.findViewById(R.id.ok_button).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        confirm.setText("abcdef");
        a.findViewById(R.id.ok_button).performClick();
        TestUtil.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        old.setText("123456");
        a.findViewById(R.id.ok_button).performClick();
        // A successful change logs the user out; logging in again with the new password proves the
        // server stored it.
        TestUtil.waitUntil(a::isFinishing);
        assertFalse(UserManager.getInstance().isLoggedIn(a));
        login(PHONE, "abcdef");
    }

    @Test
    public void aForgottenPasswordIsTextedThenChangedWithoutTheOldOne() {
        LoginActivity l = open(LoginActivity.class, null);
        // Reset takes two submits. The first sends the account and reveals the password field. The
        // second sends the temporary password the server kept under temp_passwords.
        l.findViewById(R.id.forget_password_link).performClick();
        Intent i = shadowOf(l).getNextStartedActivityForResult().intent;
        ResetPwdActivity r = open(ResetPwdActivity.class, i);
        ((TextView) r.findViewById(R.id.et_account)).setText(PHONE);
        r.findViewById(R.id.submit_button).performClick();
        TestUtil.waitUntil(() -> r.findViewById(R.id.et_password).getVisibility() == View.VISIBLE);
        ((TextView) r.findViewById(R.id.et_password)).setText(CouponServer.data().getJSONObject("temp_passwords").getString(PHONE));
        r.findViewById(R.id.submit_button).performClick();
        TestUtil.waitUntil(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

        // The reset's follow-up intent opens ChangePwdActivity with the old-password field hidden,
        // so the new password is set without it.
        ChangePwdActivity c = open(ChangePwdActivity.class, next(r));
        assertEquals(View.GONE, c.findViewById(R.id.et_old_pwd).getVisibility());
        ((TextView) c.findViewById(R.id.et_new_pwd)).setText("abcdef");
        ((TextView) c.findViewById(R.id.et_confirm_pwd)).setText("abcdef");
        c.findViewById(R.id.ok_button).performClick();
        TestUtil.waitUntil(c::isFinishing);
        login(PHONE, "abcdef");
    }

    @Test
    public void favouritesOpenTheSliderAndClearAfterTheConfirm() {
        Coupon c = new Coupon();
        c.id = 5008;
        c.name = "双人观影套票";
        c.price = "70";
        Brand b = new Brand();
        b.name = "星光影城";
        // FavorStore is written directly, giving the list exactly one favourite without going
        // through the server.
        new FavorStore(app).add(c, b);

        FavorCoupons f = open(FavorCoupons.class, null);
        ListView list = (ListView) f.findViewById(R.id.list);
        TestUtil.waitUntil(() -> list.getAdapter().getCount() == 1);
        // populateItems lays out child views, so getChildAt(0) is the real first row.
        shadowOf(list).populateItems();
        assertEquals("星光影城", ((TextView) list.getChildAt(0).findViewById(R.id.brandName)).getText().toString());
        // The tap opens CouponDetailsSlider at this coupon's id, together with the brand id extra
        // the favourites list passes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent slider = next(f);
        assertEquals(CouponDetailsSlider.class.getName(), slider.getComponent().getClassName());
        assertEquals(5008, slider.getIntExtra("extra_default_coupon_id", 0));
        assertEquals(-10003, slider.getIntExtra("extra_brand_id", 0));

        // Clearing asks first. After confirmation the store is empty, and the tips link starts
        // MainTabHost at index 0.
        right(f).performClick();
        confirmDialog();
        assertEquals(0, new FavorStore(app).getCount());
        View tips = f.findViewById(R.id.tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.findViewById(R.id.tips_link).performClick();
        Intent home = next(f);
        assertEquals(MainTabHost.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("extra_index", -1));
    }

    @Test
    public void purchasedCouponsAskForActivationThenShowTheTabsAndARefund() {
        login(PHONE, "123456");
        org.robolectric.android.controller.ActivityController<PurchasedCoupons> pc = Robolectric.buildActivity(PurchasedCoupons.class).setup();
        PurchasedCoupons p = pc.get();
        // With no activated coupons the pager is INVISIBLE; waiting for that shows the first load
        // has finished.
        TestUtil.waitUntil(() -> p.findViewById(R.id.pager).getVisibility() == View.INVISIBLE);
        p.findViewById(R.id.tips_link).performClick();
        Intent activate = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(ActivateCoupons.class.getName(), activate.getComponent().getClassName());

        ActivateCoupons a = open(ActivateCoupons.class, activate);
        TextView field = (TextView) a.findViewById(R.id.et_account);
        // The account field is prefilled with the logged-in phone. The first submit requests a
        // code, and the button text changes once the field expects the code CouponServer.sentCode
        // reports.
        assertEquals(PHONE, field.getText().toString());
        a.findViewById(R.id.submit_button).performClick();
        TestUtil.waitUntil(() -> "提交".equals(((TextView) a.findViewById(R.id.submit_button)).getText().toString()));
        field.setText(CouponServer.sentCode(PHONE));
        a.findViewById(R.id.submit_button).performClick();
        TestUtil.waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Returning RESULT_OK to the purchased screen makes it reload: the pager becomes visible
        // and exactly one coupon matches unusedStatuses.
        shadowOf(p).receiveResult(activate, Activity.RESULT_OK, null);
        TestUtil.waitUntil(() -> p.findViewById(R.id.pager).getVisibility() == View.VISIBLE
                && CouponManager.getInstance().getCouponsByStatus(PurchasedCoupons.unusedStatuses).size() == 1);
        assertEquals("已过期", ((TextView) ((android.view.ViewGroup) p.findViewById(R.id.indicator)).getChildAt(2)).getText().toString());
        MCouponRecord r = (MCouponRecord) CouponManager.getInstance().getCouponsByStatus(PurchasedCoupons.unusedStatuses).get(0);

        // The refund form refuses the three-character reason with a toast. A reason of at least
        // five characters finishes the form, starts RefundSubmitActivity and moves the server's
        // first purchased record to REFUND_IN_PROCESS.
        RefundApplyActivity ra = open(RefundApplyActivity.class, new Intent(app, RefundApplyActivity.class).putExtra("extra_coupon_record", r));
        TextView reason = (TextView) ra.findViewById(R.id.refund_reason_input);
        reason.setText("不想要");
        ra.findViewById(R.id.action_button).performClick();
        assertEquals("请至少输入5个字", ShadowToast.getTextOfLatestToast());
        reason.setText("计划有变不去了");
        ra.findViewById(R.id.action_button).performClick();
        TestUtil.waitUntil(ra::isFinishing);
        Intent done = next(ra);
        assertEquals(RefundSubmitActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("REFUND_IN_PROCESS", CouponServer.account(PHONE).getJSONArray("purchased").getJSONObject(0).getString("status"));
        RefundSubmitActivity rs = open(RefundSubmitActivity.class, done);
        rs.findViewById(R.id.refund_submit_home_button).performClick();
        assertEquals(MainTabHost.class.getName(), next(rs).getComponent().getClassName());
    }
}
