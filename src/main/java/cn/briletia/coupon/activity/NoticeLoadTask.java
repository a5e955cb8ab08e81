/*
 * NoticeLoadTask fetches the notices, and NoticeLoadCallback adds those whose id is not yet in the
 * local notices table, then refreshes the box. NoticeAdapter shows them with an unread badge taken
 * from that table's read column. ConfirmDataTask sends a coupon id and code, and
 * ConfirmDataCallback toasts the server's msg. ClearNoticeClickListener empties the table. All of
 * them share box.noticeStore, and rows that already exist are never added again, so read marks
 * survive every reload.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.briletia.api.model.Notice;
import cn.briletia.api.model.NoticeMessage;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.task.CouponTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** NoticeBox's refresh: the server's notices (old/notices). */
class NoticeLoadTask extends CouponTask {
	NoticeLoadTask(NoticeBox box) {
		super(box);
	}

	@Override
	protected Object load() throws Exception {
		JSONObject o = request("notices", "since_id=0");
		// items is assigned only when result is 1; the result code is returned either way.
		if (o.getIntValue("result") == 1) {
			items = JSON.parseArray(o.getString("data"), NoticeMessage.class);
		}
		return o.getIntValue("result");
	}
}

/** Stores the notices not stored yet (keeping the read marks) and shows the list. */
class NoticeLoadCallback implements TaskCallback {
	private final NoticeBox box;

	NoticeLoadCallback(NoticeBox box) {
		this.box = box;
	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		// One query yields every stored id, and a notice already present is skipped so its read
		// value is not reset. For example, with stored {5:1} and the server sending 5 and 6, only
		// 6 is added.
		Map<Integer, Integer> stored = NoticeAdapter.readStates(box.noticeStore);
		for (Object o : ((CouponTask) task).getItems()) {
			if (!stored.containsKey(((Notice) o).getId())) {
				box.noticeStore.addMessage((NoticeMessage) o);
			}
		}
		box.refreshAdapter();
	}

	@Override
	public void onFail(ApiTask task, Object result) {
		// A failure still redraws from the store, so locally kept notices stay visible.
		box.refreshAdapter();
	}
}

/** The stored notices; rows carry their Notice as tag and an unread badge. */
class NoticeAdapter extends BaseAdapter {
	private final Context context;
	private final List notices;
	private final Map<Integer, Integer> readStates;

	NoticeAdapter(Context context, NoticeBox box, List notices) {
		this.context = context;
		this.notices = notices;
		// The read states are taken once here, so marks written later appear only in a new
		// adapter.
		this.readStates = readStates(box.noticeStore);
	}

	static Map<Integer, Integer> readStates(CouponDao store) {
		// Maps id to read for every row of the notices table; a later row with the same id
		// overwrites the earlier entry.
		Map<Integer, Integer> states = new HashMap<Integer, Integer>();
		Cursor c = store.getReadableDatabase().rawQuery("SELECT id, read FROM notices", null);
		while (c.moveToNext()) {
			states.put(c.getInt(0), c.getInt(1));
		}
		c.close();
		return states;
	}

	Map<Integer, Integer> getReadStates() {
		return readStates;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.notice_item, parent, false);
		}
		Notice notice = (Notice) notices.get(position);
		view.setTag(notice);
		((TextView) view.findViewById(R.id.title)).setText(notice.getTitle());
		((TextView) view.findViewById(R.id.detail_content)).setText(notice.getMessage());
		((TextView) view.findViewById(R.id.time)).setText(notice.getTime());
		Integer read = readStates.get(notice.getId());
		// The badge is hidden only when read is exactly 1; a missing row or any other value shows
		// it.
		view.findViewById(R.id.unread_badge).setVisibility(read != null && read == 1 ? View.INVISIBLE : View.VISIBLE);
		return view;
	}
}

/** A notice's confirmation of a purchased coupon's use (old/confirm_data). */
class ConfirmDataTask extends CouponTask {
	private final int couponId;
	private final String code;
	String msg;

	ConfirmDataTask(Context context, NoticeBox box, int couponId, String code) {
		super(context);
		this.couponId = couponId;
		this.code = code;
	}

	@Override
	protected Object load() throws Exception {
		// code goes through encode, while couponId is appended as a plain number.
		JSONObject o = request("confirm_data", "coupon_id=" + couponId + "&code=" + encode(code));
		// msg is read whatever the result, so both callbacks can show the server's own text.
		msg = o.getString("msg");
		return o.getIntValue("result");
	}
}

/** Toasts the confirmation's answer. */
class ConfirmDataCallback implements TaskCallback {
	private final NoticeBox box;
	private final ConfirmDataTask task;

	ConfirmDataCallback(NoticeBox box, ConfirmDataTask task, Notice notice) {
		this.box = box;
		this.task = task;
	}

	@Override
	public void onSuccess(ApiTask t, Object result) {
		CommonToast.makeText(box, task.msg).show();
	}

	@Override
	public void onFail(ApiTask t, Object result) {
		// When no msg was read, a generic network message is shown instead.
		CommonToast.makeText(box, task.msg == null ? "网络不给力，请稍后再试" : task.msg).show();
	}
}

/** The confirmed "delete all local notices". */
class ClearNoticeClickListener implements DialogInterface.OnClickListener {
	private final NoticeBox box;

	ClearNoticeClickListener(NoticeBox box) {
		this.box = box;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null where clause removes every row in the notices table, read marks included.
		box.noticeStore.getWritableDatabase().delete("notices", null, null);
		box.refreshAdapter();
	}
}
