/*
 * Robolectric tests that drive the earning screens against the stub CouponServer: a withdrawal
 * with its checks, balance and records, the bonus draw with its agreement box, and completing then
 * switching the account. Each test begins with freshStart, whose flag chooses whether the demo
 * account already exists. loadWall fetches the task wall so the app holds the server's config and
 * device account before the screens that need them are built. Balances are read back on the server
 * side with balance("demo"), so each assertion checks what the server recorded and not only what a
 * screen shows. The helpers withdraw and confirm wrap the dialog step that each flow needs.
 */
package cn.briletia.coupon.activity;

import static cn.briletia.coupon.EarningTestSupport.DEMO_PWD;
import static cn.briletia.coupon.EarningTestSupport.app;
import static cn.briletia.coupon.EarningTestSupport.balance;
import static cn.briletia.coupon.EarningTestSupport.freshStart;
import static cn.briletia.coupon.EarningTestSupport.loadWall;
import static cn.briletia.coupon.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.widget.wheelview.WheelView;
import cn.briletia.stubserver.CouponServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdraw and records, bonus, account edit and switch. */
@RunWith(RobolectricTestRunner.class)
public class EarningAccountTest {

    /**
     * Picks the prize at the given wheel index, taps withdraw and confirms in the latest dialog.
     * Both account fields must already be filled, because the test shows that an incomplete
     * account yields a toast instead of a dialog.
     */
    private static void withdraw(WithdrawActivity w, int prize) {
        ((WheelView) w.findViewById(R.id.wheelview)).setCurrentItem(prize);
        w.findViewById(R.id.btn_withdraw).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_transaction_confirm).performClick();
        assertFalse(d.isShowing()); // one tap, one request
    }

    @Test
    public void withdrawLowersTheBalanceAndShowsInRecords() throws Exception {
        // With the demo account present the balance starts at 30.00, which is the value the label
        // below must show.
        freshStart(true);
        loadWall();
        WithdrawActivity w = Robolectric.setupActivity(WithdrawActivity.class);
        assertEquals("可用余额￥30.00元", ((TextView) w.findViewById(R.id.tv_balance)).getText().toString());
        ((EditText) w.findViewById(R.id.et_account_number)).setText("alice@example.com");
        // Only the account number is set here, so the name check stops the flow before any dialog
        // opens.
        w.findViewById(R.id.btn_withdraw).performClick(); // no name
        assertEquals("请输入完整账号", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.et_account_name)).setText("张三");
        withdraw(w, 3); // 100元: more than the balance
        waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refused withdrawal must leave the server balance at 30.00.
        assertEquals("30.00", balance("demo"));
        // On success 30.00 − 10 gives 20.00, the screen finishes itself and starts ApplyActivity.
        withdraw(w, 0); // 10元
        waitUntil(w::isFinishing);
        assertEquals(ApplyActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertEquals("20.00", balance("demo"));

        // a config without prizes: the button does nothing
        CouponServer.list("prizes").clear();
        // Reloading the wall carries the emptied prize list into the app before the new screen is
        // built, so that screen sees no prizes.
        loadWall();
        WithdrawActivity none = Robolectric.setupActivity(WithdrawActivity.class);
        ((EditText) none.findViewById(R.id.et_account_number)).setText("alice@example.com");
        ((EditText) none.findViewById(R.id.et_account_name)).setText("张三");
        none.findViewById(R.id.btn_withdraw).performClick();
        // With no prize the tap opens no confirm, and the screen stays open.
        assertFalse(none.isFinishing());

        RecordesActivity r = Robolectric.setupActivity(RecordesActivity.class);
        ListView all = (ListView) r.findViewById(R.id.lv_details_list);
        ListView out = (ListView) r.findViewById(R.id.lv_withdraw_list);
        // The withdraw list holds one entry, the pending 10元 withdrawal, so the refused 100元
        // attempt left no record.
        waitUntil(() -> all.getAdapter().getCount() == 2 && out.getAdapter().getCount() == 1);
        View row = out.getAdapter().getView(0, null, out);
        assertEquals("处理中", ((TextView) row.findViewById(R.id.tv_withdraw_status)).getText().toString());
    }

    @Test
    public void bonusWithinTheConfiguredRange() throws Exception {
        freshStart(true);
        CouponServer.data().getJSONObject("bonus").put("min", 1.0); // min == max: the amount is that value
        CouponServer.data().getJSONObject("bonus").put("max", 1.0);
        BonusActivity b = Robolectric.setupActivity(BonusActivity.class);
        b.findViewById(R.id.btn_open_bonus).performClick();
        waitUntil(() -> b.findViewById(R.id.rl_bonus_success).getVisibility() == View.VISIBLE);
        assertEquals("1.00元", ((TextView) b.findViewById(R.id.tv_bonus)).getText().toString());
        // The drawn 1.00 is added to the 30.00 start, giving 31.00 on the server.
        assertEquals("31.00", balance("demo"));
        // the agreement unchecked: the button is off
        BonusActivity again = Robolectric.setupActivity(BonusActivity.class);
        // The box starts checked, so this click clears it and the open button must stop taking
        // clicks.
        again.findViewById(R.id.cb_agreement).performClick();
        assertFalse(again.findViewById(R.id.btn_open_bonus).isClickable());
        // The agreement text opens a web page whose extra_url is the server's base URL followed by
        // a fixed term page path.
        again.findViewById(R.id.tv_agreement).performClick();
        assertEquals(cn.briletia.coupon.net.ServerApi.baseUrl() + "/coupon3.7/view/android/term.php",
                shadowOf(again).getNextStartedActivity().getStringExtra("extra_url"));
    }

    /**
     * Fills the nickname and both password fields with the same value, taps confirm, accepts the
     * alert and then idles the main looper. The idle lets the work posted by the click run before
     * the caller checks the result.
     */
    private static void confirm(EditInfoActivity e, String name, String pwd) {
        ((EditText) e.findViewById(R.id.et_nickname)).setText(name);
        ((EditText) e.findViewById(R.id.et_password)).setText(pwd);
        ((EditText) e.findViewById(R.id.et_password_confirm)).setText(pwd);
        e.findViewById(R.id.btn_confirm).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void completeTheAccountThenSwitch() throws Exception {
        freshStart(false); // no account yet
        EditInfoActivity e = Robolectric.setupActivity(EditInfoActivity.class);
        confirm(e, "newuser1", "abc123"); // the server knows no account of this device yet
        // With no device account the server rejects the edit, and its message arrives in an alert,
        // so the test waits on that alert's text.
        waitUntil(() -> "原账户验证失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A one-letter nickname is checked at once without waiting, so this toast comes from the
        // screen's own validation.
        confirm(e, "a", "abc123");
        assertEquals("信息填写不正确", ShadowToast.getTextOfLatestToast());
        loadWall(); // the task wall has made the device account
        confirm(e, "newuser1", "abc123");
        // Success must both update the local user and create the account on the server.
        waitUntil(e::isFinishing);
        assertEquals("newuser1", OfferWallDataManager.getIns(app()).getUserInfo().getUsername());
        assertNotNull(CouponServer.account("newuser1"));

        EditInfoActivity e2 = Robolectric.setupActivity(EditInfoActivity.class);
        e2.findViewById(R.id.btn_switch).performClick();
        Intent next = shadowOf(e2).getNextStartedActivity();
        // The switch screen is built from the intent that EditInfoActivity started, so any extras
        // it set carry over.
        SwitchOverActivity s = Robolectric.buildActivity(SwitchOverActivity.class, next).setup().get();
        ((EditText) s.findViewById(R.id.et_login_name)).setText("demo");
        ((EditText) s.findViewById(R.id.et_password)).setText("123456");
        s.findViewById(R.id.btn_login).performClick();
        waitUntil(s::isFinishing);
        assertEquals("demo", OfferWallDataManager.getIns(app()).getUserInfo().getUsername());
        // The stored password must equal DEMO_PWD from the test support, and not simply the typed
        // field text.
        assertEquals(DEMO_PWD, OfferWallDataManager.getIns(app()).getUserInfo().getPwd());
        // A successful login also finishes the edit screen that opened the switch.
        assertTrue(e2.isFinishing());
    }
}
