package cn.briletia.coupon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.briletia.common.util.Md5Util;
import cn.briletia.coupon.R;
import cn.briletia.coupon.app.AppComponents;
import cn.briletia.api.model.NoticeMessage;
import cn.briletia.coupon.activity.CouponDao;
import cn.briletia.coupon.util.CouponUtils;
import cn.briletia.coupon.util.NotificationUtils;

import java.util.Date;

import com.google.android.c2dm.C2DMBaseReceiver;

import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {

	public C2DMReceiver() {
		super("push-sender@mail.example");
	}
	@Override
	public void onError(Context context, String errorId) {
		Log.i("C2DMReceiver", "OnError " + errorId);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.i("C2DMReceiver", "OnRegistered " + registrationId);
	}

	@Override
	public void onUnregistered(Context context) {
		Log.i("C2DMReceiver", "OnUnregistered");
	}

	public static String buildMd5Json(String md5) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("msg_md5", md5);
		} catch (Exception e) {
		}
		return jo.toString();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("C2DMReceiver", "OnMessage " + intent.getExtras().toString());
		String message = intent.getStringExtra("message");
		if (message != null) {
			String msgMd5 = Md5Util.md5(message);
			AppComponents.getInstance(context).logEvent("e_push_receive", buildMd5Json(msgMd5));

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();

			// Set icon
			notification.icon = R.drawable.icon;

			notification.when = System.currentTimeMillis();

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					getPackageManager().getLaunchIntentForPackage(
							context.getPackageName()),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("示例应用有新消息")
					.setContentText(message).setContentIntent(contentIntent).setChannelId(NotificationUtils.channel(context)).build();
			NoticeMessage notice = new NoticeMessage();
			notice.setId(-Math.abs(message.hashCode()));
			notice.setTitle("示例应用有新消息");
			notice.setMessage(message);
			notice.setTime(CouponUtils.DATE_FORMAT.format(new Date()));
			CouponDao.getInstance(context).addMessage(notice);

			// Send the notification
			notificationManager.notify(101, notification);

		}
	}
}
