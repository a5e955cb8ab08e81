/*
 * Fetches the notices after sinceId through CouponTask.request and keeps them as the task's items,
 * which getNotices reads back.
 */
package cn.briletia.coupon.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.briletia.api.model.Notice;
import cn.briletia.coupon.task.CouponTask;

/** The notices published after a notice id (old/notices?since_id=). */
public class NoticeListTask extends CouponTask {
	private final int sinceId;

	public NoticeListTask(Context context, int sinceId) {
		super(context);
		this.sinceId = sinceId;
	}

	public java.util.List getNotices() {
		return items;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject o = request("notices", "since_id=" + sinceId);
		int code = o.getIntValue("result");
		// Any code other than 1 leaves an empty list, so after load returns getNotices is never
		// null; if the request throws, items is left untouched.
		items = code == 1 ? JSON.parseArray(o.getString("data"), Notice.class) : new java.util.ArrayList();
		return code;
	}
}
