/*
 * Receives Xiaomi push callbacks. A pass-through message (passThrough 1) becomes a notification
 * that opens a web page, a qm-loker intent URI or the splash screen. Other messages act at once,
 * redirecting to web_uri when valid and otherwise opening SplashActivity. A successful register
 * command stores the new registration id in MiPushManager, which CRequestParam sends as
 * device_token.
 */
package cn.briletia.coupon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import cn.briletia.common.util.Dog;
import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.SplashActivity;
import cn.briletia.coupon.activity.WebViewActivity;
import cn.briletia.coupon.util.MiPushManager;
import cn.briletia.coupon.util.NotificationUtils;
import cn.briletia.coupon.util.RedirectUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		if (message == null) {
			Dog.e("message is null");
			return;
		}
		Dog.v("onReceiveMessage is called. " + message.toString());

		int passThrough = message.getPassThrough();
		String title = message.getTitle();
		String description = message.getDescription();
		Map<String, String> extraObj = message.getExtra();
		// web_uri and intent_uri are optional extras and may be null. Every branch below tests
		// them before use.
		String wishUrl = extraObj.get("web_uri");
		String wishIntent = extraObj.get("intent_uri");
		int notifyId = message.getNotifyId();
		if (passThrough == 1) {
			buildNotification(context, title, description, wishUrl, notifyId, wishIntent);
		} else if (!isValidUrl(wishUrl)) {
			// Without a usable web_uri the app opens at SplashActivity. NEW_TASK is required
			// because the receiver's context is not an activity.
			Intent splashIntent = new Intent(context, SplashActivity.class);
			splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(splashIntent);
		} else {
			RedirectUtils.redirect(context, wishUrl);
		}

	}

	/**
	 * Accepts network URLs and strings starting with qm-loker. Null or empty fails.
	 */
	private boolean isValidUrl(String wishUrl) {
		return StringUtils.isNotEmpty(wishUrl) && (URLUtil.isNetworkUrl(wishUrl) || wishUrl.startsWith("qm-loker"));
	}

	private void buildNotification(Context ctx, String title, String description, String url, int notifyId,
			String wishIntent) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android O and later a channel must exist before notifying. Creating it again with the
		// same id is allowed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) nm.createNotificationChannel(new android.app.NotificationChannel(NotificationUtils.CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, NotificationUtils.CHANNEL_ID);
		Intent intent = new Intent();

		// Tap target order: a network web_uri opens WebViewActivity, else a qm-loker intent_uri is
		// viewed as a URI, else SplashActivity. Unlike isValidUrl, a qm-loker web_uri is not
		// accepted here.
		if (StringUtils.isNotEmpty(url) && URLUtil.isNetworkUrl(url)) {
			intent.setClass(ctx, WebViewActivity.class);
			intent.putExtra("extra_url", url);
			intent.putExtra("extra_title", title);
			intent.putExtra("extra_back_to_main_enabled", true);
		} else if (StringUtils.isNotEmpty(wishIntent) && wishIntent.startsWith("qm-loker")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wishIntent));
		} else {
			intent.setClass(ctx, SplashActivity.class);
		}

		// Using notifyId as the request code keeps different notifications' PendingIntents apart.
		// FLAG_UPDATE_CURRENT refreshes extras when an id repeats.
		PendingIntent pd = PendingIntent.getActivity(ctx, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(R.drawable.ic_launcher) // 设置小图标
				.setTicker(title) // 设置状态栏里面的提示文字
				.setWhen(System.currentTimeMillis())// 设置时间发生时间
				.setContentTitle(title)// 设置标题 ;
				.setContentText(description)// 设置内容
				.setDefaults(Notification.DEFAULT_ALL)
				// 设置默认的提示音，振动方式，灯光
				.setContentIntent(pd)
				.setOngoing(false).setAutoCancel(true);// 点击后关闭
		Notification noti = builder.build();
		// A repeated notifyId replaces the earlier notification.
		nm.notify(notifyId, noti);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Dog.d(("on command result = " + message));
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String regId = null;

		// Only a register command with exactly one argument yields a registration id.
		if (arguments != null && "register".equals(command) && arguments.size() == 1) {
			regId = arguments.get(0);
		}
		if (regId != null) {
			MiPushManager mm = MiPushManager.getIns(context);
			String cacheId = mm.getRegistrationId();
			Dog.e("receive regId = " + regId + " cacheId = " + cacheId);
			// The id is stored only when it differs from the cached one.
			if (!regId.equals(cacheId)) {
				mm.storeRegistrationId(regId);
			}
		}
	}
}
