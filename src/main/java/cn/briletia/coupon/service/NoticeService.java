package cn.briletia.coupon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.briletia.common.location.LocationService;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.R;
import cn.briletia.api.model.Notice;
import cn.briletia.coupon.util.AppUtil;
import cn.briletia.coupon.util.NotificationUtils;
import cn.briletia.coupon.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeService extends Service implements TaskCallback, Runnable {

	private IBinder binder;
	private List noticeIds;
	int maxNoticeId;

	Handler handler = new NoticeHandler(this);

	private void loadNoticeIds() {
		noticeIds = new ArrayList();

		loadSavedIds();

		maxNoticeId = 0;
		int size = noticeIds.size();
		for (int i = 0; i < size; ++i) {
			int id = (Integer) noticeIds.get(i);
			if (id > maxNoticeId)
				maxNoticeId = id;
		}
	}

	boolean isInTimeRange(String start, String end) {
		boolean inside = false;
		if (start.length() == 5 && end.length() == 5) {
			int startHour = Integer.parseInt(start.substring(0, 2));
			int startMin = Integer.parseInt(start.substring(3, 5));
			int endHour = Integer.parseInt(end.substring(0, 2));
			int endMin = Integer.parseInt(end.substring(3, 5));
			Date date = new Date();
			int curHour = date.getHours();
			int curMin = date.getMinutes();

			if ((curHour > startHour || (curHour == startHour && curMin >= startMin))
					&& (curHour < endHour || (curHour == endHour && curMin <= endMin))) {
				inside = true;
			}
		}
		return inside;
	}

	private void loadSavedIds() {
		PreferenceHelper ph = PreferenceHelper.getInstance(this);
		String jsonStr = ph.getString("notice_service_list", "[]");
		try {
			JSONArray ja = new JSONArray(jsonStr);
			int size = ja.length();
			for (int i = 0; i < size; ++i) {
				noticeIds.add(ja.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveNoticeIds() {
		JSONArray ja = new JSONArray();
		int size = noticeIds.size();
		for (int i = 0; i < size; ++i) {
			int id = (Integer) noticeIds.get(i);
			ja.put(id);
		}
		PreferenceHelper ph = PreferenceHelper.getInstance(this);
		ph.putString("notice_service_list", ja.toString());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		PreferenceHelper ph = PreferenceHelper.getInstance(this);
		ph.putBoolean("sys_is_notice_on", true);

		loadNoticeIds();
		new Thread(this).start();
	}

	@Override
	public void onFail(ApiTask task, Object result) {

	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		NoticeListTask noticeTask = (NoticeListTask) task;
		List notices = noticeTask.getNotices();
		
		int size = notices.size();
		for(int i=size-1; i>=0;--i) {
			int notice_size = noticeIds.size();
			for(int j=0; j<notice_size;++j) {
				if (((Notice)notices.get(i)).getId() == (Integer)noticeIds.get(j)){
					notices.remove(i);
					break;
				}
			}
		}
		
		size = notices.size();
		for (int i = 0; i < size; ++i) {
			noticeIds.add(((Notice) notices.get(i)).getId());
		}
		saveNoticeIds();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		size = notices.size();
		for (int i = 0; i < size; ++i) {
			Notice notice = (Notice) notices.get(i);
			Notification notification = new Notification();
			notification.icon = R.drawable.notification_notice;
			notification.tickerText = notice.getMessage();
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.setPackage(null);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent contentIntent = PendingIntent.getActivity(this,
					428571, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.contentIntent = contentIntent;

			notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(notice.getTitle())
					.setContentText(notice.getMessage()).setChannelId(NotificationUtils.channel(this)).build();
			notificationManager.notify(428571 + notice.getId(), notification);
		}

		LocationService.getInstance(this).refresh();
	}

	@Override
	public void run() {
		PreferenceHelper pf = PreferenceHelper.getInstance(this);
		while (pf.getBoolean("notice_flag", true) && AppUtil.isNetworkAvailable(this)) {
			String start_time1 = pf.getString("notice_start_time1", "11:00");
			String start_time2 = pf.getString("notice_start_time2", "17:00");
			String end_time1 = pf.getString("notice_end_time1", "13:00");
			String end_time2 = pf.getString("notice_end_time2", "19:00");
			
			if (isInTimeRange(start_time1, end_time1) || isInTimeRange(start_time2, end_time2)) {
				handler.sendEmptyMessage(0);
			}
			try {
				Thread.sleep(30 * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(88);
	}
}
