/*
 * Base for older list screens: a cached list is shown at once, then a loader refreshes it. Whether
 * a load succeeds or fails, onLoaded replaces the list, runs the content hooks and chooses the
 * empty state. Each hook group is a chain of methods ending in a default, so a subclass may
 * override any link; overriding a link without calling super cuts off the rest of that chain,
 * including the final notifyDataSetChanged.
 */
package cn.briletia.coupon.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.R;
import cn.briletia.coupon.net.ServerApi;
import cn.briletia.coupon.task.CouponTask;
import cn.briletia.coupon.widget.TitleBarView;
import cn.briletia.coupon.widget.TipsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Older-generation list screen: a title bar, a list of the cached items, a loader that refreshes
 * them and a TipsView empty state. Subclasses spell the hooks in several ways; each name here falls
 * through to the next, so overriding any one of them works.
 */
public abstract class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TaskCallback {
	/** Result code of a load that found nothing. */
	public static final int RESULT_EMPTY = 12;

	protected ListView listView;
	/**
	 * items and dataList refer to the same list, and adapter and listAdapter to the same adapter,
	 * so subclasses can use either name.
	 */
	protected List items;
	protected List dataList;
	protected BaseAdapter adapter;
	protected BaseAdapter listAdapter;
	protected TitleBarView listTitleBar;
	protected TipsView tipsView;
	protected final int invalidId = -1;
	private View loadingView;
	private boolean showLoading;
	/**
	 * Never changes in this class; getPageIndex always returns 1 unless overridden.
	 */
	private int pageIndex = 1;
	private BaseTask task;

	protected abstract BaseAdapter createAdapter(List list);

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.list);
		tipsView = (TipsView) findViewById(R.id.tips);
		loadingView = findViewById(R.id.loading);
		listTitleBar = titleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layout without a list, or an activity already finishing in initViews, skips all list
		// setup.
		if (isFinishing() || listView == null) {
			return;
		}
		List list = getDataSource();
		// The cached data is copied into a list this class owns, so later loads can clear and
		// refill it while the adapter keeps the same reference.
		items = new ArrayList();
		if (list != null) {
			items.addAll(list);
		}
		dataList = items;
		adapter = listAdapter = createAdapter(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		bindTitleButtons();
		// Content hooks run now only for a non-empty cache; reload runs in every case.
		if (!items.isEmpty()) {
			refreshList();
		}
		reload();
	}

	/** Starts the loader unless one is running. */
	protected void reload() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		task = createLoader();
		if (task == null) {
			return;
		}
		if (task instanceof ApiTask && ((ApiTask) task).getCallback() == null) {
			((ApiTask) task).setCallback(this);
		}
		// The spinner shows only if setLoading(true) was called before this point and there is
		// nothing cached to show.
		if (showLoading && loadingView != null && items.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
		}
		task.execute();
	}

	@Override
	public void onSuccess(ApiTask t, Object result) {
		onLoaded(true, result);
	}

	@Override
	public void onFail(ApiTask t, Object result) {
		onLoaded(false, result);
	}

	/**
	 * Shared end of every load; the task's callback must be this activity for it to run.
	 */
	final void onLoaded(boolean success, Object result) {
		if (isFinishing() || items == null) {
			return;
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		// An empty reply (RESULT_EMPTY) is a loaded empty list: the content hooks still run.
		if (success || Integer.valueOf(RESULT_EMPTY).equals(result)) {
			// The items a CouponTask carries win; otherwise the data hooks are asked again, on the
			// assumption that the task refreshed their source.
			List list = task instanceof CouponTask && ((CouponTask) task).getItems() != null
					? ((CouponTask) task).getItems() : getDataSource();
			items.clear();
			if (list != null) {
				items.addAll(list);
			}
			refreshList();
		}
		if (items.isEmpty()) {
			// Success with no items, or a non-Integer failure, shows RESULT_EMPTY; a failure with
			// code 5, for example, shows 5, which becomes "加载失败".
			showTips(success || !(result instanceof Integer) ? RESULT_EMPTY : (Integer) result);
		} else if (tipsView != null) {
			tipsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	final void showTips(int code) {
		if (tipsView == null) {
			return;
		}
		// The previous listener is cleared first, because an empty result attaches none and would
		// otherwise keep an old retry.
		tipsView.setOnClickListener(null);
		setupEmptyTips(code, tipsView);
		tipsView.setVisibility(View.VISIBLE);
	}

	// ---- data hooks (six names) ----
	protected List getDataSource() {
		return loadItems();
	}

	protected List loadItems() {
		return createItems();
	}

	protected List createItems() {
		return getDataList();
	}

	protected List getDataList() {
		return createDataList();
	}

	protected List createDataList() {
		return loadCoupons();
	}

	protected List loadCoupons() {
		return null;
	}

	// ---- loader hooks (four names) ----
	public BaseTask createLoader() {
		return createDataTask();
	}

	public ApiTask createDataTask() {
		return createTask();
	}

	public ApiTask createTask() {
		return createApiTask();
	}

	public ApiTask createApiTask() {
		return null;
	}

	// ---- content hooks: called after the items changed ----
	protected void refreshList() {
		refreshContent();
	}

	protected void refreshContent() {
		bindData();
	}

	protected void bindData() {
		onDataLoaded();
	}

	protected void onDataLoaded() {
		updateTitle();
	}

	protected void updateTitle() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	// ---- empty-state hooks (five names) ----
	public void setupEmptyTips(int code, TipsView view) {
		setupTips(code, view);
	}

	public void setupTips(int code, TipsView view) {
		showEmptyTips(code, view);
	}

	public void showEmptyTips(int code, TipsView view) {
		showEmptyState(code, view);
	}

	public void showEmptyState(int code, TipsView view) {
		configureEmptyTips(code, view);
	}

	public void configureEmptyTips(int code, TipsView view) {
		view.setContent(code == RESULT_EMPTY ? "暂时没有内容" : "加载失败");
		// For example, code 12 gives "暂时没有内容" with empty tips and no listener, while code 3 gives
		// "加载失败" and "点击重试", and a tap reloads.
		view.setTips(code == RESULT_EMPTY ? "" : "点击重试");
		if (code != RESULT_EMPTY) {
			view.setOnClickListener(new ReloadClickListener(this));
		}
	}

	// ---- title hooks ----
	protected void bindTitleButtons() {
		setupLeftButton();
	}

	protected void setupLeftButton() {
	}

	protected void addLeftButton(View button) {
		bindBackButton(button);
	}

	/** The map title button of the branch lists. */
	protected void openMap() {
	}

	@Override
	protected void onRightButtonClick() {
		openMap();
	}

	// ---- request helpers ----
	protected String buildRequestParams() {
		return buildRequestExtra();
	}

	protected String buildRequestExtra() {
		return "{}";
	}

	protected String getRequestKey() {
		return buildRequestParams();
	}

	protected String getRequestUrl() {
		return ServerApi.baseUrl();
	}

	protected int getPageIndex() {
		return pageIndex;
	}

	protected int getSourceType() {
		return 0;
	}

	/**
	 * Only read by reload, so it must be set before onCreate's first reload, for example in
	 * initViews.
	 */
	protected void setLoading(boolean loading) {
		showLoading = loading;
	}

	protected void setShowLoading(boolean loading) {
		setLoading(loading);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	static class ReloadClickListener implements View.OnClickListener {
		private final BaseListActivity activity;

		ReloadClickListener(BaseListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Hides the tips before reloading, so the spinner or the list can show.
			activity.tipsView.setVisibility(View.GONE);
			activity.reload();
		}
	}
}
