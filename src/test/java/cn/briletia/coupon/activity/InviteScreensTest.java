/*
 * Checks the invite screen for the demo account and the two screens it opens: the counts and
 * invite code, the share sheet's chooser intent, the disciple ranking and the level table. Each
 * child screen is built from the intent that the invite screen started. titleAndBack reads a
 * screen's title and then taps back, so it must be the last step taken on that screen, which is
 * why the invite screen itself is closed at the very end.
 */
package cn.briletia.coupon.activity;

import static cn.briletia.coupon.EarningTestSupport.freshStart;
import static cn.briletia.coupon.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.coupon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The invite screen with its share sheet, the disciple ranking and the level table. */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The title bar's text; its back control finishes the screen. */
    private static String titleAndBack(android.app.Activity a) {
        // The title is looked up inside title_bar, so another view sharing the title id elsewhere
        // in the layout cannot be picked up by mistake.
        String title = ((TextView) a.findViewById(R.id.title_bar).findViewById(R.id.title)).getText().toString();
        a.findViewById(R.id.left_button).performClick();
        // Tapping the back control must finish the screen.
        assertTrue(a.isFinishing());
        return title;
    }

    @Test
    public void inviteShareRankAndLevels() throws Exception {
        freshStart(true); // demo has two disciples and one grand-disciple
        InviteActivity a = Robolectric.setupActivity(InviteActivity.class);
        // The test waits on the disciple count because the counts load from the server. The
        // grand-disciple count, level and code are then checked without waiting, on the assumption
        // that they are filled at the same time.
        waitUntil(() -> "2人".equals(text(a, R.id.tv_disciples)));
        assertEquals("1人", text(a, R.id.tv_grand_disciples));
        assertEquals("Lv1", text(a, R.id.tv_level));
        assertTrue(text(a, R.id.tv_code).contains("demo"));

        a.findViewById(R.id.tv_invite).performClick();
        // Idling lets the dialog fragment's commit run, so the lookup by the "invite" tag finds
        // the sheet.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("invite");
        sheet.getDialog().findViewById(R.id.weixin).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser that wraps a SEND intent, and that intent's text carries
        // the invite link with the user's code.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("invite.php?code=demo"));

        a.findViewById(R.id.ll_disciple_rank).performClick();
        DiscipleRankActivity r = Robolectric.buildActivity(DiscipleRankActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
        ListView top = (ListView) r.findViewById(R.id.lv_container);
        waitUntil(() -> top.getAdapter().getCount() == 2);
        assertTrue(text(r, R.id.tv_scroll).contains("收了徒弟"));
        // The ranking screen shows an image in its title bar, so its text title is empty.
        assertEquals(android.view.View.VISIBLE, r.findViewById(R.id.title_bar).findViewById(R.id.title_image).getVisibility());
        assertEquals("", titleAndBack(r));

        a.findViewById(R.id.ll_level).performClick();
        LevelActivity l = Robolectric.buildActivity(LevelActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView levels = (ListView) l.findViewById(R.id.lv_container);
        // The level table comes from the server, so the test waits until its three rows are
        // loaded.
        waitUntil(() -> levels.getAdapter().getCount() == 3);
        assertTrue(titleAndBack(l).endsWith("等级"));
        assertEquals("邀请", titleAndBack(a));
    }
}
