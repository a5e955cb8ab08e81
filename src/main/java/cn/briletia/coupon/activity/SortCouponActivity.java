/*
 * Shows a grid of shops for one category, filled first from the local cache in CouponDataManager
 * and then from the network. onCreate reads the category id and title from the intent, copies any
 * cached list into mShops, and starts QuerySortCouponListTask. The progress dialog appears only
 * when nothing was cached. On success the new list is saved back into the cache and copied into
 * mShops, and then either the grid or the no-internet view is shown. Pull-to-refresh reruns the
 * same task without a dialog. Tapping a cell sends the shop's action code to an in-app link, the
 * external browser or a shareable web page.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.IntentUtil;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.CouponDataManager;
import cn.briletia.coupon.model.ShopModel;
import cn.briletia.coupon.model.SortShopList;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QuerySortCouponListTask;
import cn.briletia.coupon.util.PullToRefreshUtils;
import cn.briletia.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示某一分类的商户列表
 * 
 */
public class SortCouponActivity extends BaseFrameActivity implements
		PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener {

	/** 分类id */
	public static final String EXTRA_SORT_ID = "extra_sort_id";
	/**
	 * Intent key for the screen title; it is also used to pass a tapped shop's name on to an
	 * in-app link.
	 */
	public static final String EXTRA_TITLE = "extra_title";
	/**
	 * Holds the last query started; initTask checks its status so only one query runs at a time.
	 */
	private QuerySortCouponListTask mCouponListTask;

	private GridView mGridView;
	private PullToRefreshGridView mPullToRefreshGridView;
	private SortShopListAdapter mAdapter;
	/** 记录分类ID，供刷新时用 */
	private String mSortId;
	/**
	 * Backing list for the adapter. It is cleared and refilled in place, so the adapter always
	 * reads this same instance.
	 */
	private List<ShopModel> mShops = new ArrayList<ShopModel>();
	/** 分类优惠券列表数据 */
	private SortShopList mSortShopList;
	private CouponDataManager mCouponDataManager;
	/**
	 * Shown instead of the grid when a successful query leaves mShops empty.
	 */
	private View mNoInternet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initElement();
	}

	private void initElement() {
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (!StringUtils.isEmpty(title)) {
			setTitle(title);
		}
		mNoInternet = findViewById(R.id.iv_no_internet);
		mCouponDataManager = CouponDataManager.getIns(this);
		mSortId = getIntent().getStringExtra(EXTRA_SORT_ID);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_container);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		PullToRefreshUtils.initRefreshableView(mPullToRefreshGridView, this,
				null);
		mAdapter = new SortShopListAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		// 读取数据
		mSortShopList = mCouponDataManager.getSortCouponListBySortId(mSortId);
		// Cached data fills the grid before the network task starts, so the flag passed next is
		// false whenever the cache had shops, and that refresh runs without a blocking dialog.
		initContent();
		initTask(mShops.isEmpty());
	}

	private void initContent() {
		// A null list leaves mShops and the adapter untouched, so a missing result keeps whatever
		// was shown before.
		if (mSortShopList != null) {
			mShops.clear();
			mShops.addAll(mSortShopList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化task
	 */
	private void initTask(boolean isShowDialog) {
		// A new task is built only when none exists or the previous one is no longer running; a
		// refresh pulled during a running query starts nothing new.
		if (mCouponListTask == null
				|| mCouponListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mCouponListTask = new QuerySortCouponListTask(this,
					APIHelper.getSortShopListParam(mSortId));
			mCouponListTask.setShowProgessDialog(isShowDialog);
			mCouponListTask.setCallback(new HandlerMessageTask.Callback() {

				@Override
				public void onSuccess(HandlerMessageTask task, Object result) {
					// The result is read from the task rather than from the callback argument, and
					// it is saved under mSortId before the grid is rebuilt.
					mSortShopList = mCouponListTask.getResult();
					// 保存列表数据
					mCouponDataManager.insertSortCouponList(mSortShopList,
							mSortId);
					initContent();
					// Visibility follows mShops after the copy. For example, 5 cached shops and a
					// null result keep the grid visible, while no cache and an empty result show
					// the no-internet view.
					if (mShops != null && !mShops.isEmpty()) {
						mNoInternet.setVisibility(View.GONE);
						mPullToRefreshGridView.setVisibility(View.VISIBLE);
					} else {
						mNoInternet.setVisibility(View.VISIBLE);
						mPullToRefreshGridView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFail(HandlerMessageTask task, Object result) {

				}
			});
			mCouponListTask.execute();
			PullToRefreshUtils.wrapPullToRefreshComplete(mCouponListTask,
					mPullToRefreshGridView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The instanceof check skips any item that is not a ShopModel, including null.
		Object item = mGridView.getItemAtPosition(position);
		if (item instanceof ShopModel) {
			ShopModel model = (ShopModel) item;
			onItemClick(model.getShop_action(), model.getShop_url(),
					model.getShop_name());
		}
	}

	protected void onItemClick(int urlAction, String url, String title) {
		// An empty or null URL does nothing, whatever the action code.
		if (StringUtils.isEmpty(url)) {
			return;
		}
		switch (urlAction) {
		case 0: // 应用内链接
			// Action 0 opens only URLs starting with the BDcoupon prefix, through an implicit VIEW
			// intent in the browsable category; any other URL is dropped silently.
			if (url.startsWith("BDcoupon")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				if (!StringUtils.isEmpty(title)) {
					intent.putExtra(EXTRA_TITLE, title);
				}
				startActivity(intent);
			}
			break;
		case 1: // 外部浏览器打开
			IntentUtil.startWeb(this, url);
			break;
		case 2: // 可分享的网页
			// Action 2 opens WebViewActivity with the URL and the share flag set; the title is not
			// passed.
			Intent intent = new Intent();
			intent.putExtra("extra_url", url);
			intent.putExtra("extra_share", true);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			break;
		// Any other action code, such as 3, is ignored.
		default:
			break;
		}
	}

	/**
	 * Reads directly from mShops; item ids are just positions, so they change whenever the list is
	 * refilled.
	 */
	private class SortShopListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShops.size();
		}

		@Override
		public Object getItem(int position) {
			return mShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are, and their two image views are rebound for the
			// current position below.
			if (convertView == null) {
				convertView = View.inflate(SortCouponActivity.this,
						R.layout.list_item_sort_shop, null);
			}
			AsyncImageView icon = (AsyncImageView) convertView
					.findViewById(R.id.iv_coupon_icon);
			AsyncImageView tag = (AsyncImageView) convertView
					.findViewById(R.id.iv_coupon_tag);
			ShopModel model = mShops.get(position);
			if (model != null) {
				icon.setImageUrlAndLoad(model.getShop_icon());
				tag.setImageUrlAndLoad(model.getTag_url());
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// A manual refresh never shows the progress dialog.
		initTask(false);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_sort_coupon;
	}
}
