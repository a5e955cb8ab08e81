/*
 * Shows the brands of one sort, chosen by the extra_sort_id intent extra, in a GridListView with
 * group headers hidden. The sort id and its Sort are resolved before super.onCreate, and the
 * activity finishes when no Sort matches. Loads go through SortBrandLoader with the request URL,
 * the sort id and the page key. Each refresh sets a page size of 10. Child clicks record the brand
 * from the same adapter that createAdapter wrapped for the grid.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import cn.briletia.api.model.Sort;
import cn.briletia.common.task.BaseTask;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.CouponRecordUtil;
import cn.briletia.coupon.util.CouponRequest;
import cn.briletia.coupon.widget.GridListView;
import cn.briletia.coupon.widget.OnChildClickListener;

import java.util.List;

import org.json.JSONObject;

public class SortBrands extends BaseDataActivity implements OnChildClickListener {

	GridListView gridView;

	private Sort sort;
	private SortBrandAdapter sortBrandAdapter;

	@Override
	protected BaseAdapter createAdapter(List list) {
		// The inner adapter is kept so onChildClick can map a group and child position to a brand.
		// The grid wraps it into the adapter the list actually uses.
		sortBrandAdapter = new SortBrandAdapter(this, sort, list);
		return gridView.createAdapter(sortBrandAdapter);
	}

	@Override
	protected void initViews() {
		super.initViews();
		gridView = (GridListView) listView;
		gridView.setShowGroupView(false);
		gridView.setDivider(null);
		gridView.setDividerHeight(0);
		gridView.setOnChildClickListener(this);
		gridView.setOnRefreshListener(new SortBrandRefreshListener(this));
	}

	@Override
	public boolean onChildClick(GridListView parent, View v, int groupPosition, int childPosition) {
		CouponRecordUtil.record(this, sortBrandAdapter.getBrand(groupPosition, childPosition));
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_item_coupon_2;
	}

	private int sortId;

	@Override
	protected String buildRequestBody() {
		JSONObject body = new JSONObject();
		try {
			// For a sort id of 12 the body is {"sort_id":12}.
			body.put("sort_id", sortId);
		} catch (Exception e) {
		}
		return body.toString();
	}

	@Override
	protected void onRefreshData() {
		// The page size is set before super.onRefreshData, and the source is set to 1 after it.
		setPageSize(10);
		super.onRefreshData();
		pageInfo.setSource(1);
	}

	@Override
	protected List getDataSource() {
		return createRequest();
	}

	@Override
	protected CouponRequest createRequest() {
		// Returns null when no Sort was found for the id.
		return sort == null ? null : CouponManager.getInstance().getRequest(sortId);
	}

	@Override
	public BaseTask createLoader() {
		SortBrandLoader loader = new SortBrandLoader(this, this, getRequestUrl(), sortId, pageInfo.getPageKey());
		loader.setCallback(new SortBrandLoadCallback(this, loader));
		return loader;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both values are set before super.onCreate, so any of this class's overrides called
		// during the base creation already see them.
		sortId = getIntent().getIntExtra("extra_sort_id", defaultSortId);
		sort = CouponManager.getInstance().getSort(sortId);
		super.onCreate(savedInstanceState);
		// finish() does not stop the rest of onCreate, so the title is set only when a sort
		// exists.
		if (sort == null) {
			finish();
		} else {
			titleBar.setTitleText(sort.getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		gridView.finishRefresh();
	}
}
