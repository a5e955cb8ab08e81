/*
 * Shows the sign-in task list in a pull-to-refresh list and opens a task's detail page when a row
 * is tapped. Each resume renders the cached task list immediately and then queries the server,
 * while a pull gesture queries without showing the cache first. Either way, a successful result
 * replaces all rows and ends the refresh animation. Tap positions are shifted past the list's
 * header views before the task is looked up.
 */
package cn.briletia.coupon.activity;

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
import cn.briletia.coupon.model.TaskInfoList;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QuerySignTaskListTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExtras;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SignInTaskListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView mListView;

    private ListView mTaskListContainer;

    private TaskListAdapter mAdapter;

    /**
     * Backing rows for the adapter; initTaskList replaces them wholesale and never merges.
     */
    private List<TaskInfoList.TaskInfo> mTaskInfos = new ArrayList<TaskInfoList.TaskInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so no layout parameters are generated from a container for
        // the root view.
        View view = View.inflate(getActivity(), R.layout.fragment_download_task_list, null);
        initElement(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen shows the cache and
        // then queries again.
        initTask(false);
    }

    private void initElement(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_container);
        // The inner ListView carries the adapter and click listener, while the pull-to-refresh
        // wrapper handles the gesture.
        mTaskListContainer = mListView.getRefreshableView();
        mAdapter = new TaskListAdapter();
        mTaskListContainer.setAdapter(mAdapter);
        mTaskListContainer.setOnItemClickListener(this);

        initRefreshableView();
    }


    private void initRefreshableView() {
        mListView.getLoadingLayoutProxy().setPullLabel("下拉查询");
        mListView.getLoadingLayoutProxy().setRefreshingLabel("努力查询中，请耐心等待");
        mListView.getLoadingLayoutProxy().setReleaseLabel("释放开始查询");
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
        // Click positions count the header views of the pull-to-refresh list, so they are
        // subtracted: with one header, tapping the first task gives position 1 and index 0.
        Object o = mAdapter.getItem(position -
                mTaskListContainer.getHeaderViewsCount());
        if (o instanceof TaskInfoList.TaskInfo) {
            TaskInfoList.TaskInfo model = (TaskInfoList.TaskInfo) o;
            Intent intent = new Intent();
            // CLEAR_TOP with SINGLE_TOP reuses a TaskDetailActivity already in the task stack,
            // closing the activities above it and delivering this intent to it instead of creating
            // a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(getActivity(), TaskDetailActivity.class);
            intent.putExtra("extra_task", model);
            // The detail URL is the server base URL plus a fixed path, with the task id appended
            // as the task_id query parameter.
            intent.putExtra("extra_url",
                    cn.briletia.coupon.net.ServerApi.baseUrl() + "/coupon3.7/view/android/fast/index.php/download/taskDetail?task_id="
                    + model.getTask_id());
            startActivity(intent);

        }

    }


    private void initTask(boolean skipCache) {
        // A detached fragment has no context to build the task with, so the call is dropped.
        if (getActivity() == null) {
            return;
        }
        final QuerySignTaskListTask signTask = new QuerySignTaskListTask(getActivity(), APIHelper.getSignTaskListParam());
        if (!skipCache) {
            // The cache is read before the request starts and shown at once; a null cache leaves
            // the current rows alone.
            TaskInfoList taskCache = signTask.getCacheData();
            initTaskList(taskCache);
        }
        signTask.setCallback(new HandlerMessageTask.Callback() {
            @Override
            public void onSuccess(HandlerMessageTask task, Object t) {
                TaskInfoList list = signTask.getResult();
                initTaskList(list);
                // Ends the pull animation after the rows are replaced.
                mListView.onRefreshComplete();
            }

            @Override
            public void onFail(HandlerMessageTask task, Object t) {
                // On failure only the animation ends; the rows stay as they were.
                mListView.onRefreshComplete();
            }
        });
        signTask.execute();

    }


    private void initTaskList(TaskInfoList list) {
        // A null list is ignored, so the existing rows remain.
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
            // Positions out of range, such as -1 from a header tap after the offset, fall back to
            // the first task.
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
            View view = convertView;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.list_item_task, null);
            }
            AsyncImageView iconView = (AsyncImageView) view.findViewById(R.id.iv_icon);
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            TextView state = (TextView) view.findViewById(R.id.tv_state);
            TextView amount = (TextView) view.findViewById(R.id.tv_quantity);
            TextView tips = (TextView) view.findViewById(R.id.tv_tips);
            View containerView = view.findViewById(R.id.ll_item_container);
            // Goes through getItem so the same range fallback applies here.
            Object item = this.getItem(position);
            if (item instanceof TaskInfoList.TaskInfo) {
                TaskInfoList.TaskInfo model = (TaskInfoList.TaskInfo) item;
                // Colour, tips label and background are set on every bind, so recycled rows always
                // carry the sign-in styling.
                state.setTextColor(getResources().getColor(R.color.red_text));
                tips.setVisibility(View.VISIBLE);
                containerView.setBackgroundResource(R.drawable.list_selector_background);
                tips.setText("签到");
                title.setText(StringUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
                state.setText(StringUtils.isEmpty(model.getStatus()) ? "" : model.getStatus());
                // The yuan sign is appended only to a non-empty amount, e.g. "5" shows as "5元",
                // and an empty amount shows as blank.
                amount.setText(StringUtils.isEmpty(model.getAmount()) ? "" : model.getAmount() + "元");
                // The icon is requested again on every bind, so a recycled image view is pointed
                // at the current task's icon.
                iconView.postLoading(model.getIcon());
            }
            return view;
        }
    }
}
