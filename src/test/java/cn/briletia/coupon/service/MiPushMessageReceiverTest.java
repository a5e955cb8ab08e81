/*
 * Checks MiPushManager and the push receiver through MiPushClient. Registering stores a reg_id in
 * a private preferences file, and getRegistrationId returns that same id. A delivered pass-through
 * message is posted as a notification keyed by its notify id. Without a web_uri extra the
 * notification opens SplashActivity; with one it opens WebViewActivity on that URL.
 */
package cn.briletia.coupon.service;

import static cn.briletia.coupon.EarningTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.briletia.coupon.activity.SplashActivity;
import cn.briletia.coupon.activity.WebViewActivity;
import cn.briletia.coupon.util.MiPushManager;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push registration is kept (sent as device_token), a pushed message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    /**
     * The notify id is the title's hashCode, so the notification is looked up by the same value,
     * and pushes with different titles don't replace each other.
     */
    private static Notification push(String title, String url) {
        MiPushMessage m = new MiPushMessage();
        m.setPassThrough(1);
        m.setTitle(title);
        m.setDescription("点开看看");
        m.setNotifyId(title.hashCode());
        if (url != null) {
            m.getExtra().put("web_uri", url);
        }
        MiPushClient.deliverMessage(app(), m);
        // Delivery goes through the main looper; idling lets the notification be posted before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(title.hashCode());
    }

    @Test
    public void registrationAndMessages() throws Exception {
        cn.briletia.coupon.EarningTestSupport.freshStart(false);
        MiPushManager.getIns(app()).registerPush();
        shadowOf(Looper.getMainLooper()).idle();
        String regId = app().getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE).getString("reg_id", null);
        assertNotNull(regId);
        assertEquals(regId, MiPushManager.getIns(app()).getRegistrationId());

        Notification n = push("新任务上线", null);
        assertEquals("新任务上线", shadowOf(n).getContentTitle());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        n = push("活动", "http://127.0.0.1/coupon3.7/view/android/term.php");
        open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1/coupon3.7/view/android/term.php", open.getStringExtra("extra_url"));
    }
}
