/*
 * Base for older paged list screens.
 */
package cn.briletia.coupon.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.R;
import cn.briletia.coupon.net.ServerApi;
import cn.briletia.coupon.util.CouponRequest;
import cn.briletia.coupon.widget.TipsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Older-generation paged list: the list is a cached CouponRequest, loaded a page at a time by the
 * subclass's loader; a "more" footer asks for the next page.
 */
public abstract class BaseDataActivity extends BaseActivity implements TaskCallback {
	protected ListView listView;
	/**
	 * Usually the CouponRequest from createRequest; the loader fills it and the adapter shows it.
	 */
	protected List dataList;
	protected PageInfo pageInfo = new PageInfo();
	protected int defaultSortId = -1;
	protected TipsView tipsView;
	protected BaseAdapter adapter;
	View moreView;
	/**
	 * The last loader started; consulted so a second load cannot start while one runs.
	 */
	private BaseTask task;

	protected abstract BaseAdapter createAdapter(List list);

	protected abstract CouponRequest createRequest();

	@Override
	protected void initViews() {
		super.initViews();
		// initViews runs inside BaseActivity.onCreate, so listView and tipsView are set before
		// onCreate below uses them.
		listView = (ListView) findViewById(R.id.list);
		tipsView = (TipsView) findViewById(R.id.tips);
		// SortBrands' layout is shared with a list item, where these start hidden.
		listView.setVisibility(View.VISIBLE);
		if (titleBar != null) {
			titleBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataList = getDataSource();
		if (dataList == null) {
			dataList = new ArrayList();
		}
		// The footer is added before setAdapter, which older ListView versions require.
		moreView = getLayoutInflater().inflate(R.layout.load_more_bar, null);
		moreView.setOnClickListener(new MoreClickListener(this));
		listView.addFooterView(moreView);
		adapter = createAdapter(dataList);
		listView.setAdapter(adapter);
		updateFooter();
		// A cached list that already has items is shown as it is, without loading.
		if (dataList.isEmpty()) {
			onRefreshData();
		}
	}

	/** Reloads from the first page. */
	protected void onRefreshData() {
		pageInfo.page = 1;
		startLoader();
	}

	final void loadNextPage() {
		// The next page follows the items already held: with 45 items and pageSize 20, 45 / 20 =
		// 2, so page 3 is requested.
		pageInfo.page = dataList.size() / pageInfo.pageSize + 1;
		startLoader();
	}

	private void startLoader() {
		// A click while a load is running is dropped, not queued.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		task = createLoader();
		// createLoader returns null by default, in which case nothing loads.
		if (task == null) {
			return;
		}
		// A task that already has its own callback keeps it, so onPageLoaded only runs if that
		// callback forwards.
		if (task instanceof ApiTask && ((ApiTask) task).getCallback() == null) {
			((ApiTask) task).setCallback(this);
		}
		task.execute();
	}

	@Override
	public void onSuccess(ApiTask t, Object result) {
		onPageLoaded(result);
	}

	@Override
	public void onFail(ApiTask t, Object result) {
		onPageLoaded(result);
	}

	/** Called when a page has been put into dataList (or failed with a result code). */
	final void onPageLoaded(Object result) {
		if (isFinishing()) {
			return;
		}
		adapter.notifyDataSetChanged();
		updateFooter();
		// A result that is not an Integer counts as code 0, which shows as a failure.
		int code = result instanceof Integer ? (Integer) result : 0;
		if (dataList.isEmpty() && tipsView != null) {
			// The old click listener is cleared before showEmptyTips sets its own.
			tipsView.setOnClickListener(null);
			// Code 1 is shown as 12, the "暂时没有内容" text; every other code shows "加载失败".
			showEmptyTips(code == 1 ? 12 : code, tipsView);
			tipsView.setVisibility(View.VISIBLE);
		} else if (tipsView != null) {
			tipsView.setVisibility(View.GONE);
		}
	}

	private void updateFooter() {
		// The footer shows only when the list is a CouponRequest that reports more pages.
		boolean more = dataList instanceof CouponRequest && ((CouponRequest) dataList).hasMore();
		moreView.setVisibility(more ? View.VISIBLE : View.GONE);
	}

	public void showEmptyTips(int code, TipsView view) {
		view.setContent(code == 12 ? "暂时没有内容" : "加载失败");
		view.setTips("点击刷新");
		// Every empty state, including an empty result, gets the tap-to-refresh listener.
		view.setOnClickListener(new RefreshClickListener(this));
	}

	protected List getDataSource() {
		return createRequest();
	}

	public BaseTask createLoader() {
		return null;
	}

	protected String buildRequestBody() {
		return "{}";
	}

	protected String getRequestUrl() {
		return ServerApi.baseUrl();
	}

	protected void setPageSize(int size) {
		pageInfo.pageSize = size;
	}

	/** The page to load next and where the list came from. */
	public static class PageInfo {
		int page = 1;
		int pageSize = 20;
		int source;

		public int getPageKey() {
			return page;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setSource(int source) {
			this.source = source;
		}

		public int getSource() {
			return source;
		}
	}

	static class MoreClickListener implements View.OnClickListener {
		private final BaseDataActivity activity;

		MoreClickListener(BaseDataActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadNextPage();
		}
	}

	static class RefreshClickListener implements View.OnClickListener {
		private final BaseDataActivity activity;

		RefreshClickListener(BaseDataActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The tips are hidden before the reload starts from page 1.
			activity.tipsView.setVisibility(View.GONE);
			activity.onRefreshData();
		}
	}
}
