/*
 * Tests the message list screen that opens from the settings tab. setUp starts the server, clears
 * stored messages through SettingFragmentTest, opens the list from the settings entry and waits
 * for the server's two messages. Rows are built fresh from the adapter with a null convertView
 * each time, so every read reflects the adapter's current data, such as read marks and deletions.
 */
package cn.briletia.coupon.activity;

import static cn.briletia.coupon.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.briletia.coupon.R;
import cn.briletia.stubserver.CouponServer;

/** Messages: fetched into the local store, read marks, tap actions, delete after the confirm. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    private MessageListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        CouponServer.start();
        // Clearing first keeps read marks and deletions from an earlier test from carrying into
        // this one.
        SettingFragmentTest.clearMessages();
        MainActivity main = SettingFragmentTest.startSettingsTab();
        main.findViewById(R.id.ll_message).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_container);
        // The list fills after the fetch, so the test waits until both server messages are in the
        // adapter.
        waitUntil(() -> list.getAdapter().getCount() == 2);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tapMarksReadAndOpensTheMessage() {
        assertEquals("星光影城新店开业", title(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.unread_mark).getVisibility());

        // action 0: an app link
        list.performItemClick(row(0), 0, 0);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("BDcoupon://couponopenshop?shopid=201", link.getDataString());
        assertEquals("星光影城新店开业", link.getStringExtra("extra_title"));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.unread_mark).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.unread_mark).getVisibility());

        // action 2: the in-app web page
        list.performItemClick(row(1), 1, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(true, web.getStringExtra("extra_url").endsWith("/coupon3.7/view/android/shop.php?shop_id=101"));
    }

    @Test
    public void longPressDeletesAfterConfirmAndStaysDeleted() {
        // the long press is consumed, so it does not open the message as well
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定删除这条消息吗！", String.valueOf(shadowOf(dialog).getMessage()));
        // The long press must start no activity, since it only asks for confirmation.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the confirm only the second message remains, and it moves up to position 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("欢迎使用优惠券", title(0));

        // the title's refresh button fetches again; the deleted message does not come back
        View refresh = activity.findViewById(R.id.refresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.performClick();
        assertNotNull(refresh.getAnimation());
        // Each check advances the looper by one second, so the fetch result and the end of the
        // refresh animation get processed. The clearing of the animation marks that the fetch has
        // finished.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return refresh.getAnimation() == null;
        });
        // The re-fetch still yields one message, so the deletion kept in the local store outlasts
        // the server's copy of the message.
        assertEquals(1, list.getAdapter().getCount());
    }
}
