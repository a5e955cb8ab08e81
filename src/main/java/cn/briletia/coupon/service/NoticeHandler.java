/*
 * Built on the main looper, so the notice load starts and the service stops on the UI thread,
 * whatever thread sent the message.
 */
package cn.briletia.coupon.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.briletia.coupon.util.PreferenceHelper;

/** NoticeService's poll loop reports here: 0 = load the new notices now, 88 = the loop ended. */
class NoticeHandler extends Handler {
	private final NoticeService service;

	NoticeHandler(NoticeService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			// Passes the service's maxNoticeId as it stands when the message arrives; other
			// message codes are ignored.
			NoticeListTask task = new NoticeListTask(service, service.maxNoticeId);
			task.setCallback(service);
			task.execute();
		} else if (msg.what == 88) {
			PreferenceHelper.getInstance(service).putBoolean("sys_is_notice_on", false);
			service.stopSelf();
		}
	}
}
