/*
 * Covers the older order and payment screens. An order for coupon 5008 is built the way the footer
 * bar builds it, its quantity is stepped, and the order is submitted to the stub server.
 * PayActivity and each channel's result path then lead to PayResultActivity, whose texts are
 * checked. Setup clears the OrderRecorder singleton and sets both setPaid flags back to false, so
 * each test starts unpaid unless it sets a flag itself. A logged-in user is needed before an order
 * can be sent.
 */
package cn.briletia.coupon.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.activity.profile.LoginActivity;
import cn.briletia.coupon.activity.profile.PocketTest;
import cn.briletia.coupon.activity.profile.PurchasedCoupons;
import cn.briletia.coupon.net.ServerApi;
import cn.briletia.stubserver.CouponServer;

/** Older generation: an order from the footer bar, paid by each channel's stand-in, and its result. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() throws Exception {
        CouponServer.start();
        CouponServer.reset();
        TestUtil.clearStatic(OrderRecorder.class, "instance");
        // aPaidOrderAddsTheCouponAndShowsItsTotal sets this flag to true, so it has to be cleared
        // before every test.
        com.a.a.d.setPaid(false);
        com.unionpay.upomp.lthj.plugin.ui.MainActivity.setPaid(false);
    }

    /** The order screen as CouponFooterBar opens it for coupon 5008 (a 团购 coupon). */
    private static OrderActivity order(String notice) {
        OrderRecorder.OrderInfo info = new OrderRecorder.OrderInfo();
        info.setIds(5008, 201);
        info.setCouponName("双人观影套票");
        // At 6.6 per coupon, 3 coupons cost 19.8 and 10 coupons cost 66.0.
        info.setPrice(6.6);
        info.quantity = 1;
        info.notice = notice;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("extra_order_info_order", info);
        return Robolectric.buildActivity(OrderActivity.class, i).setup().get();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Submits the order (3 coupons) and returns the PayActivity it starts. */
    private static Intent submit(OrderActivity o) {
        // Two increases from the starting quantity of 1 give 3 coupons.
        o.findViewById(R.id.order_count_increase).performClick();
        o.findViewById(R.id.order_count_increase).performClick();
        o.findViewById(R.id.order_money_submit).performClick();
        // Creating the order goes to the server first, so the test waits for the started
        // PayActivity.
        TestUtil.waitUntil(() -> shadowOf(o).peekNextStartedActivity() != null);
        Intent pay = shadowOf(o).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    private static PayResultActivity result(Activity from) {
        // Each payment path reaches its result asynchronously, so the test waits before opening
        // PayResultActivity from the queued intent.
        TestUtil.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(PayResultActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void orderKeepsTheQuantityInOneToTenAndAsksToLogInFirst() {
        OrderActivity o = order(null);
        // A decrease at 1 leaves the quantity at 1 and disables the decrease button.
        o.findViewById(R.id.order_count_decrease).performClick();
        assertEquals("1", text(o, R.id.order_count_text));
        assertFalse(o.findViewById(R.id.order_count_decrease).isEnabled());
        // Twelve increases stop at 10, which disables the increase button; the total is 10 × 6.6 =
        // 66.0.
        for (int i = 0; i < 12; i++) {
            o.findViewById(R.id.order_count_increase).performClick();
        }
        assertEquals("10", text(o, R.id.order_count_text));
        assertFalse(o.findViewById(R.id.order_count_increase).isEnabled());
        assertEquals("总金额￥66.0", text(o, R.id.order_total_text));
        // Without a login, submitting opens LoginActivity instead of sending the order.
        o.findViewById(R.id.order_money_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alipayAnswersUnpaidAfterTheNoticeIsConfirmed() {
        PocketTest.login("demo", "123456");
        OrderActivity o = order("仅限周末使用\n不设找零");
        o.findViewById(R.id.order_count_increase).performClick();
        o.findViewById(R.id.order_count_increase).performClick();
        o.findViewById(R.id.order_money_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitUntil(() -> shadowOf(o).peekNextStartedActivity() != null);
        Intent pay = shadowOf(o).getNextStartedActivity();
        String id = pay.getStringExtra("extra_order_id");
        // The order is recorded locally with its payment info and stored on the server as UNPAID.
        assertNotNull(OrderRecorder.getInstance(o).findOrder(id).alipayInfo);
        assertEquals("UNPAID", CouponServer.find("orders", "id", id).getString("status"));

        // With the flag false the payment comes back unpaid, so the result offers 重新购买.
        PayResultActivity r = result(open(PayActivity.class, pay));
        assertEquals("支付失败了", text(r, R.id.payresult_status_text));
        assertEquals("用户中途取消支付", text(r, R.id.payresult_value_first));
        assertEquals("重新购买", text(r, R.id.action_button));
    }

    @Test
    public void unionPayAnswersUnpaidThroughItsReceiver() {
        PocketTest.login("demo", "123456");
        OrderActivity o = order(null);
        o.findViewById(R.id.order_payment_union_pay).performClick();
        PayActivity p = open(PayActivity.class, submit(o));
        // The UnionPay plugin activity answers with an intent carrying the app's result action,
        // which is opened as UPPayReceiver to reach the result screen.
        Activity plugin = open(com.unionpay.upomp.lthj.plugin.ui.MainActivity.class, shadowOf(p).getNextStartedActivity());
        Intent back = shadowOf(plugin).getNextStartedActivity();
        assertEquals("android.intent.briletia.uppay.result.coupon", back.getAction());
        PayResultActivity r = result(open(UPPayReceiver.class, back));
        assertEquals("支付失败了", text(r, R.id.payresult_status_text));
        assertEquals("支付未完成", text(r, R.id.payresult_value_first));
    }

    @Test
    public void aPaidOrderAddsTheCouponAndShowsItsTotal() throws Exception {
        PocketTest.login("demo", "123456");
        com.a.a.d.setPaid(true);
        Intent pay = submit(order(null));
        // Calling the stub's notify URL marks the order paid on the server before PayActivity asks
        // for its state.
        new URL(ServerApi.baseUrl() + "/coupon3.7/old/pay_notify?order_id=" + pay.getStringExtra("extra_order_id")).openStream().close();
        PayResultActivity r = result(open(PayActivity.class, pay));
        assertEquals("购买成功", text(r, R.id.payresult_status_text));
        // The result shows the 3 coupons and their total 3 × 6.6 = 19.8.
        assertEquals("3张", text(r, R.id.payresult_value_first));
        assertEquals("￥19.8", text(r, R.id.payresult_value_second));
        assertEquals(2, CouponServer.account("demo").getJSONArray("purchased").size());
        // The action button opens the purchased list with forced refresh, so it shows the new
        // coupon.
        r.findViewById(R.id.action_button).performClick();
        Intent purchased = shadowOf(r).getNextStartedActivity();
        assertEquals(PurchasedCoupons.class.getName(), purchased.getComponent().getClassName());
        assertTrue(purchased.getBooleanExtra("extra_forse_refresh", false));
    }
}
