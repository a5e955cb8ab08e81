/*
 * Shows the currently valid coupons of one shop, whose id and title arrive as intent extras.
 * Cached data from CouponDataManager is shown first, then QueryCouponListTask fetches fresh data
 * on create and on every pull-to-refresh. Both sources pass through initCouponData, which filters
 * them into mCouponInfos, the single list the adapter reads. The fetched result is written back to
 * the manager, and tapping a row opens CouponDetailActivity with that row's index, the shop id and
 * the title.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.CouponDataManager;
import cn.briletia.coupon.model.CouponList;
import cn.briletia.coupon.model.ShopModel;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QueryCouponListTask;
import cn.briletia.coupon.util.PullToRefreshUtils;
import cn.briletia.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Intent extra key for the shop id; when the id is empty no query is ever started and only
	 * cached data (if any) is shown.
	 */
	public static final String EXTRA_SHOP_ID = "extra_shop_id";
	public static final String EXTRA_TITLE = "extra_title";
	private TaskListAdapter mAdapter;
	private ListView mTaskListContainer;
	private PullToRefreshListView mListView;
	private String mShopId;
	private QueryCouponListTask mCouponListTask;
	private CouponDataManager mCouponDataManager;
	/**
	 * Final list that filterCoupon clears and refills in place, so the adapter always reads this
	 * same instance and it is never null.
	 */
	private final List<CouponList.Coupon> mCouponInfos = new ArrayList<CouponList.Coupon>();
	private String mTitle;
	private View mNoInternet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initElement();
	}
	
	private void initElement() {
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		if (!StringUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		}
		
		mNoInternet = findViewById(R.id.iv_no_internet);
		mCouponDataManager = CouponDataManager.getIns(this);
		mShopId = getIntent().getStringExtra(EXTRA_SHOP_ID);
		
		
		mListView = (PullToRefreshListView)findViewById(R.id.lv_container);
		mTaskListContainer = mListView.getRefreshableView();
		
		// Cached coupons are filtered before the adapter is attached, so they appear at once and
		// initTask can see whether anything is already on screen.
		initCouponData(mCouponDataManager.getCouponListByShopId(mShopId));
		mAdapter = new TaskListAdapter();
		mTaskListContainer.setAdapter(mAdapter);
		mTaskListContainer.setOnItemClickListener(this);

		PullToRefreshUtils.initRefreshableView(mListView, this, null);
		
		initTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only redraws the existing rows on return to this screen; coupon validity is not
		// re-checked here.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		initTask();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // List header views shift click positions, so the header count is subtracted to index into
	    // mCouponInfos; with one header, a tap at position 1 maps to coupon 0.
	    Object o = mAdapter.getItem(position - mTaskListContainer.getHeaderViewsCount());
	    if (o instanceof CouponList.Coupon) {
	        Intent intent = new Intent();
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.setClass(this, CouponDetailActivity.class);
	        // The index passed on refers to the filtered list, not to the raw coupon array from
	        // the server.
	        intent.putExtra("extra_postion", position - mTaskListContainer.getHeaderViewsCount());
			intent.putExtra("extra_shop_id", mShopId);
			intent.putExtra("extra_title", mTitle);
			startActivity(intent);
	    }
	}

	private void initTask() {
		// A new query starts only when a shop id exists and no earlier query is still running, so
		// repeated pulls do not stack parallel requests.
		if (!StringUtils.isEmpty(mShopId) && (mCouponListTask == null || mCouponListTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mCouponListTask = new QueryCouponListTask(this, APIHelper.getCouponListParam(mShopId));
			// The progress dialog is shown only when nothing is displayed yet, for example when
			// the cache was empty.
			boolean showProgress = mCouponInfos.size() == 0;
			mCouponListTask.setShowProgessDialog(showProgress); 
			mCouponListTask.setCallback(new HandlerMessageTask.Callback() {
				@Override
				public void onSuccess(HandlerMessageTask task, Object result) {
					CouponList info = mCouponListTask.getResult();
					initCouponData(info);
					// The raw, unfiltered result is cached, so expired coupons stay in the cache
					// and are filtered out again on the next load.
					mCouponDataManager.insertCouponList(info, mShopId);
					
					// An empty list after filtering swaps the list for the no-internet view, even
					// though the query itself succeeded.
					if (mCouponInfos == null || mCouponInfos.isEmpty()) {
						mNoInternet.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
					    mNoInternet.setVisibility(View.GONE);
					    mListView.setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();
				}
				
				// On failure the current rows and view visibility are left as they are.
				@Override
				public void onFail(HandlerMessageTask task, Object result) {
				}
			});
			mCouponListTask.execute();
			PullToRefreshUtils.wrapPullToRefreshComplete(mCouponListTask, mListView);
		}
	}
	
	/**
	 * A null info leaves mCouponInfos untouched; otherwise the list is rebuilt, and the title
	 * becomes the first shop's name when that name is non-empty.
	 */
	protected void initCouponData(CouponList info) {
		if (info != null) {
			filterCoupon(info);
			if (info.getShopinfo() != null) {
				ShopModel[] shops = info.getShopinfo();
				if (shops != null && shops.length > 0) {
					ShopModel shop = shops[0];
					if (!StringUtils.isEmpty(shop.getShop_name())) {
					    setTitle(shop.getShop_name());
					}
				}
			}
		}
	}
	
	// Keeps only the coupons whose validity period contains the current time
	private void filterCoupon(CouponList info) {
		// The list is cleared first, so a missing or empty coupon array leaves it empty.
		mCouponInfos.clear();
		if (info != null && info.getCouponlist() != null && info.getCouponlist().length != 0) {
			for (CouponList.Coupon c : info.getCouponlist()) {
				// Both dates are parsed with the same pattern; a non-positive result is treated as
				// unparsable and the coupon is dropped.
				long s = TimeUtils.strToTime("yyyy-MM-dd HH:mm:ss", c.getCoupon_start_date());
				long e = TimeUtils.strToTime("yyyy-MM-dd HH:mm:ss", c.getCoupon_end_date());
				if (s > 0 && e > 0) {
					// Both bounds are exclusive: with start 10:00 and end 18:00, a coupon is shown
					// at 17:59 but not at exactly 18:00.
					if (System.currentTimeMillis() > s && System.currentTimeMillis() < e) {
						mCouponInfos.add(c);
					}
				}
			}
		}
	}

	private class TaskListAdapter extends BaseAdapter {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions fall back to index 0 instead of using the requested index.
			if (position < 0 || position >= mCouponInfos.size()) {
				position = 0;
			}
			return mCouponInfos.get(position);
		}

		@Override
		public int getCount() {
			return mCouponInfos.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and every field is set again below.
			if (convertView == null) {
				convertView = View.inflate(CouponListActivity.this, R.layout.list_item_coupon, null);
			}
			
			AsyncImageView iconView = (AsyncImageView) convertView.findViewById(R.id.iv_coupon_icon);
			TextView title = (TextView) convertView.findViewById(R.id.tv_coupon_title);
			TextView date = (TextView) convertView.findViewById(R.id.tv_coupon_date);
			TextView price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
			
			Object o = getItem(position); 
			if (o instanceof CouponList.Coupon) {
				CouponList.Coupon model = (CouponList.Coupon) o;
				title.setText(StringUtils.isEmpty(model.getCoupon_title()) ? "" :  model.getCoupon_title());
				// Shows only the day part of the end date after a fixed label, or blank text when
				// the date cannot be parsed.
				long time = TimeUtils.strToTime("yyyy-MM-dd HH:mm:ss", model.getCoupon_end_date());
				if (time > 0) {
					String timeStr = TimeUtils.YYYY_MM_DD(time);
					date.setText("有效期至" + timeStr);
				} else {
					date.setText("");
				}
				// A non-empty price is shown with a fixed currency symbol in front; otherwise the
				// discount text is shown.
				price.setText(StringUtils.isEmpty(model.getCoupon_price()) ? model.getCoupon_discount() : "\uffe5" + model.getCoupon_price());
				iconView.postLoading(model.getCoupon_small_pic());
			}
			return convertView;
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_coupon_list;
	}
}
