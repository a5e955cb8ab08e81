/*
 * Lists notices from a local CouponDao store and opens the link behind a tapped notice. On
 * creation it shows stored notices at once; if the store is empty, it starts a background load
 * wrapped in a PeriodicTask with a three-hour interval. The title's left action forces the same
 * load to run immediately. A tap marks the notice read, both in the store and in the adapter's
 * read-state map. It then runs a confirm request for redirect commands or opens the URL. The store
 * is opened in onCreate and closed in onDestroy, and onRestart rebuilds the adapter from it.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.briletia.api.model.ConfirmData;
import cn.briletia.api.model.Notice;
import cn.briletia.coupon.R;
import cn.briletia.coupon.task.PeriodicTask;
import cn.briletia.coupon.util.JsonUtil;
import cn.briletia.coupon.util.WebOpener;

import java.util.Map;

public class NoticeBox extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;

	private NoticeLoadTask noticeLoadTask;
	private NoticeAdapter noticeAdapter;

	CouponDao noticeStore;

	/**
	 * Only the api value "confirmDatas" is acted on; any other value does nothing. The param value
	 * is JSON parsed into ConfirmData, whose coupon id and code drive a ConfirmDataTask. Its
	 * callback receives both the task and the tapped notice.
	 */
	private void handleApiUri(Notice notice, Uri uri) {
		String api = uri.getQueryParameter("api");
		String param = uri.getQueryParameter("param");
		if ("confirmDatas".equals(api)) {
			ConfirmData confirmData = JsonUtil.fromJson(ConfirmData.class, param);
			ConfirmDataTask task = new ConfirmDataTask(this, this, confirmData.getCouponId(), confirmData.getCode());
			task.setCallback(new ConfirmDataCallback(this, task, notice));
			task.execute();
		}
	}

	private void loadNotices(boolean showProgress) {
		// A new load starts unless the previous one is still RUNNING, so repeated taps don't stack
		// loads. A finished or pending task is replaced.
		if (noticeLoadTask == null || noticeLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
			noticeLoadTask = new NoticeLoadTask(this);
			noticeLoadTask.setCallback(new NoticeLoadCallback(this));
			PeriodicTask task = new PeriodicTask(this, noticeLoadTask);
			// showProgress decides whether the periodic task runs at once; onCreate passes false
			// and the title action passes true.
			task.setRunImmediately(showProgress);
			// 10800000 ms is 3 hours.
			task.setInterval(10800000L);
			task.execute();
		}
	}

	private void showClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("提醒");
		builder.setMessage("您确认要删除所有本地消息吗？");
		builder.setPositiveButton("确认", new ClearNoticeClickListener(this));
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.message_list);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.message_box;
	}

	protected void refreshAdapter() {
		// A new adapter is built from the store's current notices on each call, so read states
		// changed elsewhere show up after a restart.
		noticeAdapter = new NoticeAdapter(this, this, noticeStore.getNotices());
		listView.setAdapter(noticeAdapter);
	}

	@Override
	protected void onTitleLeftAction() {
		loadNotices(true);
	}

	@Override
	protected void onTitleRightAction() {
		showClearDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noticeStore = new CouponDao(this);
		if (noticeStore.getNotices().isEmpty()) {
			loadNotices(false);
		} else {
			refreshAdapter();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		noticeStore.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			// The header offset applies only to this list. With one header, position 1 is the
			// first notice.
			position -= listView.getHeaderViewsCount();
		}
		if (position >= 0 && position < noticeAdapter.getCount()) {
			// The notice is taken from the row view's tag, not looked up in the adapter by
			// position.
			Notice notice = (Notice) view.getTag();
			Map<Integer, Integer> readStates = noticeAdapter.getReadStates();
			// In the read-state map, 1 marks a read notice. The map and the store are updated
			// together, so the badge stays hidden without reloading the list.
			if (readStates.get(notice.getId()) != 1) {
				noticeStore.setRead(notice.getId(), true);
				readStates.put(notice.getId(), 1);
				ImageView badge = (ImageView) view.findViewById(R.id.unread_badge);
				badge.setVisibility(View.INVISIBLE);
			}
			if (notice.getUrl() != null) {
				String url = notice.getUrl();
				try {
					Uri uri = Uri.parse(url);
					// Redirect commands go to handleApiUri; other commands open through the
					// four-argument WebOpener.open; plain URLs use the three-argument form.
					if (CmdType.isCommand(url)) {
						CmdType cmd = CmdType.parse(url);
						if (CmdType.Redirect.equals(cmd)) {
							handleApiUri(notice, uri);
						} else {
							WebOpener.open(this, url, null, 1);
						}
					} else {
						WebOpener.open(this, url, 1);
					}
				} catch (Exception e) {
					Log.e("NoticeBox", "", e);
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		refreshAdapter();
	}

}
