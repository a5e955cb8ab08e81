/*
 * Shows the messages stored in a local database and refreshes them from the server, both when the
 * activity is created and when the title refresh button is pressed. initTask runs
 * QueryMessageListTask, and on success saves the result through MessageHandler.insertBatch.
 * refresh then reloads queryAll into mMessageList, which MessageAdapter reads to fill the
 * ListView. The refresh icon starts spinning with each new task and stops one second after success
 * or failure, via mHandler. Unread state lives in the database: a tap marks a message read, and
 * each row asks isUnread when it is drawn.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.IntentUtil;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.db.MessageHandler;
import cn.briletia.coupon.model.MessageList;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QueryMessageListTask;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Backing list for the adapter; refresh replaces its contents in place, so the adapter keeps
	 * the same reference and click positions index it directly.
	 */
	private List<MessageList.Message> mMessageList = new ArrayList<MessageList.Message>();
	
	private Handler mHandler;
	
	private View mRefresh;
	
	private View mNoMessage;// 没有消息
	
	private ListView mListView;
	
	private MessageAdapter mAdapter;
	
	private MessageHandler mMessageHandler;

	/**
	 * Kept so initTask can tell whether a query is still running and skip starting another.
	 */
	private QueryMessageListTask mMessageTask;// 查询消息列表的异步任务
	
	private Animation mAnimRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("消 息");
		mRefresh = addTitleButton(R.id.refresh, R.drawable.ic_refresh);
		initElement();
	}
	
	private void initElement() {
		mHandler = new Handler();
		mMessageHandler = new MessageHandler(this);
		
		mNoMessage = findViewById(R.id.ll_no_message);
		mListView = (ListView) findViewById(R.id.lv_container);
		
		mAnimRefresh = AnimationUtils.loadAnimation(this, R.anim.anticlockwise_rotation);
		// A linear interpolator makes the rotation turn at an even speed instead of easing in and
		// out.
		mAnimRefresh.setInterpolator(new LinearInterpolator());
		
		mAnimRefresh.setFillAfter(true);
		mRefresh.setAnimation(mAnimRefresh);
		
		mAdapter = new MessageAdapter();
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		initTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageList.Message msg = mMessageList.get(position);
		if (msg != null) {
			// Marks the message read in the database before opening its link; refresh then redraws
			// the rows so its unread mark disappears.
			mMessageHandler.updateUnreadById(msg.getMsg_id(), false);
			onItemClick(msg.getMsg_action(), msg.getMsg_url(), msg.getMsg_title());
			refresh();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MessageList.Message msg = mMessageList.get(position);
		if (msg != null) {
			showDeleteDialog(msg);
		}
		// Returning true consumes the long press, so no ordinary click fires after it.
		return true;
	}
	
	// urlAction: 0 = app link, 1 = external browser, 2 = in-app web view with sharing
	protected void onItemClick(int urlAction, String url, String title) {
		// A null or empty url does nothing, whatever the action.
		if (!StringUtils.isEmpty(url)) {
			Exception exception = null;
			switch (urlAction) {
			case 0:
				try {
					// For action 0, only urls starting with "BDcoupon" are opened, as a VIEW
					// intent with the default and browsable categories. Any other url is ignored
					// without logging.
					if(url.startsWith("BDcoupon")){
						Intent intent = new Intent();
				        intent.setAction(Intent.ACTION_VIEW);
				        intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
				        intent.setData(Uri.parse(url));
				        if(!StringUtils.isEmpty(title)){
				         intent.putExtra("extra_title", title);
				        }
				        startActivity(intent);
					}
				} catch (Exception e) {
					exception = e;
				}
				break;
			case 1:
					try {
						IntentUtil.startWeb(this, url);
					} catch (Exception e) {
						exception = e;
					}
				break;
			case 2:
				try {
					Intent intent = new Intent();
					intent.putExtra("extra_url", url);
					intent.putExtra("extra_share", true);
					intent.setClass(this, WebViewActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					exception = e;
				}
				break;

			default:
				break;
			}
			// Each branch stores its exception, such as no activity found for the intent, in one
			// variable, so a failure is logged once and never shown to the user; actions other
			// than 0 to 2 do nothing.
			if (exception != null) {
				Log.d("qimai", String.valueOf(exception.getMessage()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// The refresh button; initTask ignores it while a query is still running.
			initTask();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database every time the activity returns to the front, so read and
		// delete changes show up.
		refresh();
	}
	
	private void refresh() {
		List<MessageList.Message> list = mMessageHandler.queryAll();
		// Only a non-empty result replaces mMessageList and notifies the adapter; an empty one
		// just swaps in the no-message view.
		if (list == null || list.size() == 0) {
			mListView.setVisibility(View.GONE);
			mNoMessage.setVisibility(View.VISIBLE);
		}else {
			mListView.setVisibility(View.VISIBLE);
			mNoMessage.setVisibility(View.GONE);
			mMessageList.clear();
			mMessageList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void initTask() {
		// A new task is built on each refresh because an AsyncTask can execute only once; the
		// status check prevents a second one while the last is RUNNING.
		if (mMessageTask == null || mMessageTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRefresh.startAnimation(mAnimRefresh);
			mMessageTask = new QueryMessageListTask(this, APIHelper.getMessageListParam());
			mMessageTask.setCallback(new HandlerMessageTask.Callback() {
				@Override
				public void onSuccess(HandlerMessageTask task, Object t) {
					MessageList ml = mMessageTask.getResult();
					mMessageHandler.insertBatch(ml);
					refresh();
					
					// The icon keeps spinning one second past the result, so even a very fast
					// reply shows a visible spin.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mRefresh.clearAnimation();
						}
					}, 1000);
				}
				
				@Override
				public void onFail(HandlerMessageTask task, Object t) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mRefresh.clearAnimation();
						}
					}, 1000);
				}
			});
			mMessageTask.execute();
		}
	}
	
	private void showDeleteDialog(final MessageList.Message message) {
		if (message != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定删除这条消息吗！");

			// A null listener means the cancel button just dismisses the dialog.
			builder.setNegativeButton("取消", null);

			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes by id, then reloads; if that was the last message, refresh switches
					// to the empty view.
					mMessageHandler.removeMessageById(message.getMsg_id());
					refresh();
				}
			});
			
			// Skips the dialog while the activity is finishing, since showing a window then can
			// fail.
			if (!isFinishing()) {
				builder.create().show();
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position; no database id is exposed through the adapter.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each field below is reset for the current message.
			if (convertView == null) {
				convertView = View.inflate(MessageListActivity.this, R.layout.list_item_message_subject, null);
			}
			
			View unreadMark = convertView.findViewById(R.id.unread_mark);
			AsyncImageView image = (AsyncImageView) convertView.findViewById(R.id.iv_message_image);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
			TextView tvTime = (TextView) convertView.findViewById(R.id.time);
			TextView tvContent = (TextView) convertView.findViewById(R.id.content);
			
			MessageList.Message msg = mMessageList.get(position);
			if (msg != null) {
				// Unread state comes from a database query for every row on every draw, not from
				// the message object.
				boolean isUnread = mMessageHandler.isUnread(msg.getMsg_id());
				
				image.setImageUrlAndLoad(msg.getMsg_img());
				tvTitle.setText(msg.getMsg_title());
				tvTime.setText(msg.getMsg_time());
				tvContent.setText(msg.getMsg_content());
				
				if (isUnread) {
					unreadMark.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE keeps the mark's space in the layout, so the row does not shift
					// when a message is read.
					unreadMark.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}

	@Override
	protected int getLayout() {
		// Supplies the content layout, which must contain the ll_no_message and lv_container views
		// that initElement looks up.
		return R.layout.activity_message_list;
	}
}
