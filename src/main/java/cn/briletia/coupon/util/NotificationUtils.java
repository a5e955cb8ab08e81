/*
 * Posts the app's notifications on one channel with the id "coupon". buildNotification creates the
 * channel where the platform has channels, sends a tap to the web page or the splash screen, and
 * posts with a fresh id. channel() and onChannel() let notifications built elsewhere use the same
 * channel.
 */
package cn.briletia.coupon.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.SplashActivity;
import cn.briletia.coupon.activity.WebViewActivity;

public class NotificationUtils {
	public static final String CHANNEL_ID = "coupon";
	/**
	 * Incremented per notification from 1000, so each call posts a new notification instead of
	 * replacing the last one.
	 */
	private static int sNotifyId = 1000;

	/**
	 * Shows a notification; a tap opens url in the app's web page, or the app when url is empty.
	 */
	public static void buildNotification(Context ctx, String title, String content,
			String url, boolean autoCancel) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent;
		if (TextUtils.isEmpty(url)) {
			intent = new Intent(ctx, SplashActivity.class);
		} else {
			intent = new Intent(ctx, WebViewActivity.class);
			intent.putExtra("extra_url", url);
			intent.putExtra("extra_title", title);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same id is the pending intent's request code. Intents that differ only in extras
		// would otherwise match, and FLAG_UPDATE_CURRENT would give every older notification the
		// newest url.
		int id = sNotifyId++;
		PendingIntent pi = PendingIntent.getActivity(ctx, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(content)
				.setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(content).setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pi).setAutoCancel(autoCancel).build();
		nm.notify(id, n);
	}

	/** The app's notification channel (created on first use), for notifications built elsewhere. */
	public static String channel(Context ctx) {
		// Creating a channel whose id already exists makes no second channel, so this may run on
		// every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		return CHANNEL_ID;
	}

	/** A notification built without a channel, put on the app's channel. */
	public static Notification onChannel(Context ctx, Notification n) {
		return Notification.Builder.recoverBuilder(ctx, n).setChannelId(channel(ctx)).build();
	}
}
