/*
 * Walks a restaurant booking from brand list to location info, order form, confirm screen and
 * success screen, then checks the booking the stub server stored. The second test checks the
 * form's rules in the order submit reports them, then a booking the server refuses. The helpers
 * open a screen from an intent another screen started, run posted work on the main looper, and
 * turn a submit into either "ok" or the tip text the form showed. Each test starts the stub server
 * and resets it first, so the bookings list starts empty.
 */
package cn.briletia.coupon.activity.fantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.model.FantongBook;
import cn.briletia.coupon.model.FantongShopLocation;
import cn.briletia.coupon.task.ShopLoadTask;
import cn.briletia.stubserver.CouponServer;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Restaurant booking: brand page -> location -> form -> confirm -> stored on the server; and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class FantongTest {

    @Before
    public void setUp() {
        CouponServer.start();
        CouponServer.reset();
    }

    static Brand brand(int id) {
        // The load task's background step runs on the test thread, so the brand is ready when the
        // method returns.
        ShopLoadTask t = new ShopLoadTask(RuntimeEnvironment.getApplication(), id);
        t.runBackground();
        return t.getBrand();
    }

    static <T extends Activity> T open(Class<T> c, Intent from) {
        // The intent is copied and pointed at the requested class, so an intent started for one
        // screen can be opened as that screen under Robolectric.
        return Robolectric.buildActivity(c, new Intent(from).setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static void idle() {
        // Runs the work that dialog buttons post to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Submits the form: the tip shown, or "ok" when the confirm screen opened. */
    static String submit(FantongOrderActivity order) {
        order.findViewById(R.id.submit_button).performClick();
        // Peeking leaves the started intent queued, so the test can still take it afterwards; with
        // no intent queued, the form refused the booking and the popup's tip text is returned.
        if (shadowOf(order).peekNextStartedActivity() != null) {
            return "ok";
        }
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tip_text)).getText().toString();
    }

    static FantongOrderActivity orderForm() {
        // A location with only a sub name and a bid is enough to open the form directly.
        FantongShopLocation l = new FantongShopLocation();
        l.subName = "川味小馆三里屯店";
        l.fantongBid = "10201";
        return open(FantongOrderActivity.class, new Intent().putExtra("location", l));
    }

    @Test
    public void bookingIsStoredOnTheServer() {
        FantongActivity list = open(FantongActivity.class, new Intent().putExtra("EXTRA_BRAND", brand(102)));
        ListView rows = list.findViewById(R.id.list);
        // Brand 102 has one location, which loads asynchronously into the list.
        TestUtil.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertTrue(((TextView) list.findViewById(R.id.fantong_title_text)).getText().toString().startsWith("正宗川菜"));
        rows.performItemClick(null, 0, 0);

        FantongInfoActivity info = open(FantongInfoActivity.class, shadowOf(list).getNextStartedActivity());
        // discount 8.5: digits 8 and 5 (shop_fantong_logo_09, _06)
        assertEquals(0xFF7F00FF, ((ColorDrawable) ((ImageView) info.findViewById(R.id.discount_image)).getDrawable()).getColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) ((ImageView) info.findViewById(R.id.discount_image2)).getDrawable()).getColor());
        info.findViewById(R.id.order_button).performClick();

        FantongOrderActivity order = open(FantongOrderActivity.class, shadowOf(info).getNextStartedActivity());
        // The date picked is tomorrow, so the same-day rule that forbids times after 21:00 never
        // applies to 18:30.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        order.findViewById(R.id.date_button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        order.findViewById(R.id.time_button).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        order.findViewById(R.id.room_button).performClick();
        // Item 1 of the room dialog is the private room, which the confirm screen shows as 包间 and
        // the server stores as isRoom 1.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        type(order, R.id.people_count_input, "9");
        type(order, R.id.booker_input, "张三");
        type(order, R.id.phone_input, "13800138000");
        // Nine diners is outside the allowed range of 2 to 8, so the form shows that tip; four
        // passes.
        assertEquals("就餐人数必须在2到8之间", submit(order));
        type(order, R.id.people_count_input, "4");
        assertEquals("ok", submit(order));

        // The confirm screen is started for a result, which is still queued because submit only
        // peeked.
        Intent sent = shadowOf(order).getNextStartedActivityForResult().intent;
        FantongConfirmActivity confirm = open(FantongConfirmActivity.class, sent);
        assertEquals("18:30", ((TextView) confirm.findViewById(R.id.time_text)).getText().toString());
        assertEquals("包间", ((TextView) confirm.findViewById(R.id.room_text)).getText().toString());
        confirm.findViewById(R.id.confirm_button).performClick();
        // The confirm screen finishes once the server has accepted the booking, then the success
        // screen is started.
        TestUtil.waitUntil(confirm::isFinishing);
        assertEquals(FantongSuccessActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        JSONObject stored = (JSONObject) CouponServer.list("bookings").get(0);
        assertEquals("10201", stored.getString("bid"));
        assertEquals(4, stored.getIntValue("number"));
        assertEquals(1, stored.getIntValue("isRoom"));

        // An OK result from the confirm screen closes the order form as well.
        shadowOf(order).receiveResult(sent, Activity.RESULT_OK, null);
        assertTrue(order.isFinishing());
    }

    @Test
    public void formRulesAndServerRefusal() {
        FantongOrderActivity order = orderForm();
        type(order, R.id.people_count_input, "2");
        type(order, R.id.booker_input, "李四");
        // A ten-digit phone number is entered, yet the time rules below are reported first, so
        // submit checks the time before the phone.
        type(order, R.id.phone_input, "1380013800");
        Calendar now = Calendar.getInstance();
        // A time one minute in the past is refused.
        order.calendar.setTimeInMillis(now.getTimeInMillis() - 60000);
        assertEquals("不能小于当前时间", submit(order));
        // Eight days ahead is past the seven-day limit.
        order.calendar.setTimeInMillis(now.getTimeInMillis() + 8 * 24 * 3600 * 1000L);
        assertEquals("订餐时间必须在7日之内", submit(order));
        order.calendar.setTimeInMillis(now.getTimeInMillis());
        // Setting 23:00 today is only a later time while the current hour is below 23, so the
        // check is skipped otherwise.
        if (now.get(Calendar.HOUR_OF_DAY) < 23) {
            order.calendar.set(Calendar.HOUR_OF_DAY, 23);
            assertEquals("当日不能预订21:00以后的时间", submit(order));
        }
        // Tomorrow at the same hour passes every time rule, leaving the short phone number as the
        // next error.
        order.calendar.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("请输入正确的手机号", submit(order));
        type(order, R.id.phone_input, "13800138000");
        assertEquals("ok", submit(order));

        // a booking the server refuses (unknown location) -> the failure dialog
        Intent sent = shadowOf(order).getNextStartedActivity();
        ((FantongBook) sent.getSerializableExtra("book")).bid = "1";
        FantongConfirmActivity confirm = open(FantongConfirmActivity.class, sent);
        confirm.findViewById(R.id.confirm_button).performClick();
        // The refusal arrives asynchronously as a dialog titled 失败.
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "失败".equals(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        // After a refusal no success screen starts and nothing is stored.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertTrue(CouponServer.list("bookings").isEmpty());
    }
}
