/*
 * Drives the print flow end to end against CouponServer. It loads a brand through ShopLoadTask,
 * opens PrintActivity with it, and marks one coupon in the list and another in the
 * PrintDetailActivity pager. It carries the pager's result back, then sets ticket counts and an
 * e-mail in PrintConfirmActivity and reads the mail the server recorded. The helpers build
 * activities with Robolectric and idle the main looper after clicks, so counters update before
 * they are asserted. The steps must run in this order because each screen is opened from the
 * intent the previous one started.
 */
package cn.briletia.coupon.activity.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;
import cn.briletia.coupon.task.ShopLoadTask;
import cn.briletia.stubserver.CouponServer;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Printing: mark a brand's coupons in the list and the pager, set tickets and the e-mail, send them. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /**
     * Copies the intent and retargets it at c, so an intent captured from a started activity can
     * be replayed with its extras intact.
     */
    static <T extends Activity> T open(Class<T> c, Intent from) {
        return Robolectric.buildActivity(c, new Intent(from).setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter rather than reading a laid-out child, so no layout
     * pass is needed; the idle lets posted count updates land before the caller asserts.
     */
    static void clickInRow(ListView list, int row, int id) {
        list.getAdapter().getView(row, null, list).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void markedCouponsAreEmailed() {
        CouponServer.start();
        CouponServer.reset();
        ShopLoadTask brand = new ShopLoadTask(RuntimeEnvironment.getApplication(), 101);
        brand.runBackground();
        PrintActivity print = open(PrintActivity.class, new Intent().putExtra("EXTRA_BRAND", brand.getBrand()));
        ListView list = print.findViewById(R.id.list);
        // The list is filled asynchronously, so the test polls until both of the brand's coupons
        // are present.
        TestUtil.waitUntil(() -> list.getAdapter().getCount() == 2);

        // Printing with nothing marked must toast and start no activity.
        print.findViewById(R.id.print_button).performClick();
        assertEquals("您还没有选择任何需要打印的优惠券", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(print).getNextStartedActivity());

        clickInRow(list, 0, R.id.mark);
        assertEquals("1", text(print, R.id.count));
        // Tapping row 1 itself, not its mark, opens the detail pager for a result. Only the
        // fragment whose position argument is 1 is marked there, so the count goes from 1 to 2.
        list.performItemClick(null, 1, 1);
        Intent toDetail = shadowOf(print).getNextStartedActivityForResult().intent;
        PrintDetailActivity detail = open(PrintDetailActivity.class, toDetail);
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == 1) {
                f.getView().findViewById(R.id.mark).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(detail, R.id.count));
        // Feeding the detail's result intent back keeps the list count at 2, showing that marks
        // made in the pager survive the return.
        shadowOf(print).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("2", text(print, R.id.count));

        print.findViewById(R.id.print_button).performClick();
        PrintConfirmActivity confirm = open(PrintConfirmActivity.class, shadowOf(print).getNextStartedActivity());
        ListView chosen = confirm.findViewById(R.id.list);
        assertEquals(2, chosen.getAdapter().getCount());
        // Two taps on the first row's next raise the total from 2 to 4 tickets, so the first
        // coupon's count goes 1 → 3 while the other stays at 1.
        clickInRow(chosen, 0, R.id.next);
        clickInRow(chosen, 0, R.id.next);
        assertEquals("4", text(confirm, R.id.total_text));

        confirm.findViewById(R.id.print_button).performClick();
        // The dialog's view is the e-mail field; confirming copies its text into email_text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("me@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me@example.com", text(confirm, R.id.email_text));
        confirm.findViewById(R.id.right_button).performClick();
        // The mail reaches the server off the main thread, so the test waits for it and for the
        // success toast before reading the first mail.
        TestUtil.waitUntil(() -> !CouponServer.list("mails").isEmpty());
        TestUtil.waitUntil(() -> "优惠券已发送到me@example.com".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject mail = (JSONObject) CouponServer.list("mails").get(0);
        assertEquals(4, mail.getIntValue("tickets"));
        assertEquals(3, mail.getJSONArray("coupons").getJSONObject(0).getIntValue("count"));
    }
}
