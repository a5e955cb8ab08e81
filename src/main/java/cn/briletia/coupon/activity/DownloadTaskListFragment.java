/*
 * Lists download tasks that earn money. A QueryDownloadTaskListTask result is passed through
 * TaskListUtils.filterTask into mTaskInfos, which the adapter reads. Each onResume first shows the
 * task's cached data and then fetches; a pull-to-refresh fetches without reading the cache. A tap
 * opens TaskDetailActivity only when the UserMoney snapshot, re-read on every resume, has a phone
 * number; otherwise a dialog offers to open BinDingPhoneActivity.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.TaskInfoList;
import cn.briletia.coupon.model.UserMoney;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QueryDownloadTaskListTask;
import cn.briletia.coupon.util.TaskListUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExtras;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 下载赚钱任务列表
 */
public class DownloadTaskListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mTaskListContainer;
	private TaskListAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Snapshot taken from OfferWallDataManager in onResume; if it is null or has no phone, tapping
	 * a task opens the bind-phone dialog instead of the task.
	 */
	private UserMoney mMoney;
	private final List<TaskInfoList.TaskInfo> mTaskInfos = new ArrayList<TaskInfoList.TaskInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = View.inflate(getActivity(), R.layout.fragment_download_task_list, null);
		initElement(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initTask(false);
		// Re-read on each resume, so a phone bound on the bind-phone screen takes effect when the
		// user comes back here.
		mMoney = OfferWallDataManager.getIns(getActivity()).getMoney();
	}

	private void initElement(View view) {
		mListView = (PullToRefreshListView)view.findViewById(R.id.lv_container);
		mTaskListContainer = mListView.getRefreshableView();
		mAdapter = new TaskListAdapter();
		mTaskListContainer.setAdapter(mAdapter);
		mTaskListContainer.setOnItemClickListener(this);
		
		initRefreshableView();
	}

	private void initRefreshableView() {
		// Custom texts for the pull, refreshing and release states of the pull-to-refresh header.
		mListView.getLoadingLayoutProxy().setPullLabel("下拉查询");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("努力查询中，请耐心等待");
		mListView.getLoadingLayoutProxy().setReleaseLabel("释放开始查询");
		// The refreshing text stays visible even while the list has no rows.
		PullToRefreshExtras.setShowRefreshTextWhenEmpty(mListView, true);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullRefresh();
			}
		});
	}

	protected void onPullRefresh() {
		initTask(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The header count is subtracted so that the click position indexes mTaskInfos.
	    Object o = mAdapter.getItem(position - mTaskListContainer.getHeaderViewsCount());
	    if (o instanceof TaskInfoList.TaskInfo) {
        	if (mMoney == null || StringUtils.isEmpty(mMoney.getPhone())) {
        		showDialog();
        	} else {
        		TaskInfoList.TaskInfo model = (TaskInfoList.TaskInfo) o;
            	Intent intent = new Intent();
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	        intent.setClass(getActivity(), TaskDetailActivity.class);
    	        intent.putExtra("extra_task", model);
    	        // The detail page URL is the server base URL plus a fixed path and this task's id
    	        // as a query parameter.
    	        intent.putExtra("extra_url", cn.briletia.coupon.net.ServerApi.baseUrl() + "/coupon3.7/view/android/fast/index.php/download/taskDetail?task_id=" + model.getTask_id());
    	        startActivity(intent);
        	}
	    }
	}
	
	private void showDialog() {
		// getActivity is null once the fragment is detached, and the dialog is only shown while
		// the activity is not finishing.
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("绑定手机号");
			builder.setView(View.inflate(getActivity(), R.layout.dialog_message_view, null));
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(getActivity(), BinDingPhoneActivity.class));
				}
			});
			if (!getActivity().isFinishing()) {
				builder.create().show();
			}
		}
	}

	private void initTask(boolean skipCache) {
		final QueryDownloadTaskListTask downloadTask = new QueryDownloadTaskListTask(getActivity(), APIHelper.getDownloadTaskListParam());
		// Cached data is shown synchronously before the request runs; a pull-to-refresh skips this
		// step because rows are already on screen.
		if (!skipCache) {
			initTaskList(downloadTask.getCacheData());
		}
		downloadTask.setCallback(new HandlerMessageTask.Callback() {
			@Override
			public void onSuccess(HandlerMessageTask task, Object result) {
				TaskInfoList info = downloadTask.getResult();
				initTaskList(info);
				// Both success and failure end the refresh indicator, so a failed query does not
				// leave the indicator spinning.
				mListView.onRefreshComplete();
			}

			@Override
			public void onFail(HandlerMessageTask task, Object result) {
				// On failure the rows already shown are kept.
				mListView.onRefreshComplete();
			}
		});
		downloadTask.execute();
	}

	private void initTaskList(TaskInfoList info) {
		List<TaskInfoList.TaskInfo> list = TaskListUtils.filterTask(getActivity(), info);
		// A null result from filterTask keeps the previous rows, while a non-null empty list
		// clears them.
		if (list != null) {
			mTaskInfos.clear();
			mTaskInfos.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class TaskListAdapter extends BaseAdapter {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions fall back to index 0.
			if (position < 0 || position >= mTaskInfos.size()) {
				position = 0;
			}
			return mTaskInfos.get(position);
		}

		@Override
		public int getCount() {
			return mTaskInfos.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.list_item_task, null);
			}
			AsyncImageView iconView = (AsyncImageView) convertView.findViewById(R.id.iv_icon);
			TextView title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView state = (TextView) convertView.findViewById(R.id.tv_state);
			TextView amount = (TextView) convertView.findViewById(R.id.tv_quantity);
			TextView tips = (TextView) convertView.findViewById(R.id.tv_tips);
			View view = convertView.findViewById(R.id.ll_item_container);
			
			Object o = getItem(position);
			if (o instanceof TaskInfoList.TaskInfo) {
				TaskInfoList.TaskInfo model = (TaskInfoList.TaskInfo) o;
				// Colour, tip visibility and background are set on every bind, so recycled views
				// always get the same look.
				state.setTextColor(getResources().getColor(R.color.red_text));
				tips.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.list_selector_background);
				tips.setText("下载");
				title.setText(StringUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
				state.setText(StringUtils.isEmpty(model.getInstruct()) ? "" : model.getInstruct());
				// A non-empty amount gets a fixed unit suffix; an empty amount shows blank text.
				amount.setText(StringUtils.isEmpty(model.getAmount()) ? "" : model.getAmount() + "元");
				iconView.postLoading(model.getIcon());
			}
			return convertView;
		}
	}
}
