/*
 * Shows coupon shops grouped into sections by sort id in a pull-to-refresh list. The list is
 * headed by an auto-scrolling looped banner pager, or by an ad view when there are no banners.
 * Stored results from HttpManager are drawn first when present, and QueryCouponDataTask reloads
 * both the shop list and the banner config; on success initContent rebuilds the header and
 * regroups shops into rows of two or three. initElement must have set up the views before
 * initContent runs, since initContent uses them without null checks. One Handler drives the
 * five-second banner auto-scroll, which pauses while the pager is being dragged and is cancelled
 * when the view is destroyed; banner and coupon clicks both go through onItemClick, which picks a
 * launch by action code.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.IntentUtil;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.adapter.SectionBaseAdapter;
import cn.briletia.coupon.model.CouponConfig;
import cn.briletia.coupon.model.ShopList;
import cn.briletia.coupon.model.ShopModel;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.net.HttpManager;
import cn.briletia.coupon.task.QueryCouponDataTask;
import cn.briletia.coupon.util.PullToRefreshUtils;
import cn.briletia.coupon.widget.CirclePageIndicator;
import cn.briletia.coupon.widget.loopviewpager.LoopPagerAdapterWrapper;
import cn.briletia.coupon.widget.loopviewpager.LoopViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @desc 优惠券界面
 */
public class CouponFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		MainActivity.RefreshFragment {
	/**
	 * Runs mPageLoopRunnable; it is bound to the looper of the thread that builds the fragment, so
	 * posted steps run on that thread.
	 */
	private Handler mHandler = new Handler();
	private View mNoInternet;
	// 数据
	private ShopList mShopList;
	/**
	 * Banner config and shop list stay null until a stored result or a finished task fills them;
	 * initContent treats both being null as no connection.
	 */
	private CouponConfig mBannersInfo;
	/**
	 * Section order for CouponAdapter, with one entry per shop in list order, so a repeated sort
	 * id gives a repeated section.
	 */
	private List<String> mSortIds = new ArrayList<String>();
	/**
	 * Rows per sort id; each row is an array of length 2 or 3, and the last row of a sort can end
	 * in null slots. Example: five shops in the first sort give [a,b] and [c,d,e], while four give
	 * [a,b] and [c,d,null].
	 */
	private Map<String, List<ShopModel[]>> mRowsBySortId = new HashMap<String, List<ShopModel[]>>();
	// 控件
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Used in place of the banner pager when there are no banners; initBanner removes whichever of
	 * the two headers it is not using.
	 */
	private AdView mADHeaderView;
	private ListView mListView;
	private View mHeaderView;
	private CirclePageIndicator mIndicator;
	private LoopViewPager mPager;
	// 适配器
	private CouponAdapter mAdapter;
	/**
	 * Created once in initElement and reused; initBanner refills it with each new banner set.
	 */
	private LoopPagerAdapter mLoopAdapter;
	// 任务
	private QueryCouponDataTask mCouponDataTask;

	// 自动滚动任务
	private Runnable mPageLoopRunnable = new Runnable() {
		// Advances one page and schedules itself again only while there are at least two pages, so
		// with one banner or none the chain ends after a single call.
		@Override
		public void run() {
			if (mLoopAdapter.getCount() > 1) {
				mPager.scrollToNextPage();
				mHandler.postDelayed(mPageLoopRunnable, 5000);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// 获取缓存
		mBannersInfo = (CouponConfig) HttpManager.getCacheResult(APIHelper
				.getCouponConfigParam());
		mShopList = (ShopList) HttpManager.getCacheResult(APIHelper
				.getShopListParam());

		// With nothing stored, the first load shows a progress dialog; otherwise the stored data
		// is drawn at once and a reload runs without a dialog.
		if (mBannersInfo == null && mShopList == null) {
			initTask(true);
		} else {
			initContent();
			initTask(false);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// On first display the task started in onCreateView is usually still running, and in that
		// case this call starts nothing.
		initTask(false);

		if (mAdapter != null) {
			// Redraws the rows from the current data without regrouping it.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		// The banner loop holds the views; initBanner starts it again for a new view.
		mHandler.removeCallbacks(mPageLoopRunnable);
		super.onDestroyView();
	}

	protected void initTask(boolean isShowDialog) {
		super.initTask();

		// Only one load runs at a time: a pull or refresh during a running load reuses it instead
		// of starting a second one.
		if (mCouponDataTask == null
				|| mCouponDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			mCouponDataTask = new QueryCouponDataTask(getActivity(),
					APIHelper.getShopListParam(),
					APIHelper.getCouponConfigParam());
			mCouponDataTask.setShowProgessDialog(isShowDialog);
			mCouponDataTask.setCallback(new HandlerMessageTask.Callback() {

				@Override
				public void onSuccess(HandlerMessageTask task, Object t) {
					// Reads the results from the field, which at this point holds the task that
					// just succeeded, then redraws the header and the list.
					mBannersInfo = mCouponDataTask.getCouponConfig();
					mShopList = mCouponDataTask.getShopList();

					initContent();
				}

				@Override
				public void onFail(HandlerMessageTask task, Object t) {

				}
			});
			mCouponDataTask.execute();
			PullToRefreshUtils.wrapPullToRefreshComplete(mCouponDataTask,
					mPullToRefreshListView);
		}
	}

	/**
	 * @desc 初始化内容
	 */
	private void initContent() {
		// The no-connection view appears only when both sources are missing; either one alone is
		// enough to show the list.
		if (mBannersInfo == null && mShopList == null) {
			mNoInternet.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
		} else {
			mNoInternet.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
		}

		initBanner();
		initAdapter();
	}

	/**
	 * @desc 初始化适配器
	 */
	private void initAdapter() {
		// Without a shop list, the current adapter and rows are kept as they are.
		if (mShopList == null) {
			return;
		}
		// Cleared before regrouping so that a reload does not append to the rows of the previous
		// load.
		mSortIds.clear();
		mRowsBySortId.clear();

		// Only the first shop with at least one entry gets a two-slot opening row; every other row
		// starts as a three-slot array. If the first shop has an empty list, the flag stays set
		// for the next shop.
		boolean isFristLineCoupon = true;
		for (ShopList.Shop shop : mShopList) {
			mSortIds.add(shop.getSort_id());
			// 整理数据
			ShopModel[] list = shop.getShop_list();
			if (list != null) {
				// Reset for each shop, so a shop never continues the last row of the previous one:
				// getEmptyIndex(null) returns -1 and a fresh three-slot row is made.
				ShopModel[] models = null;
				for (int i = 0; i < list.length; i++) {
					if (i == 0 && isFristLineCoupon) {
						models = new ShopModel[2];
						isFristLineCoupon = false;
					}
					// A full row, or null, yields -1, which starts a new three-slot row holding
					// this shop.
					int index = getEmptyIndex(models);
					if (index >= 0) {
						models[index] = list[i];
					} else {
						models = new ShopModel[3];
						models[0] = list[i];
					}

					List<ShopModel[]> shopModels = mRowsBySortId.get(shop.getSort_id());
					if (shopModels == null) {
						shopModels = new ArrayList<ShopModel[]>();
					}
					// Each row is stored once, when it fills or at the shop's last entry, so a
					// short final row is kept with its null slots.
					if (isFullArray(models) || i == list.length - 1) {
						shopModels.add(models);
					}
					mRowsBySortId.put(shop.getSort_id(), shopModels);
				}
			}
		}
		mAdapter = new CouponAdapter();
		mListView.setAdapter(mAdapter);

	}

	/**
	 * @desc 判断数组是否装满
	 * @param models
	 * @return
	 */
	public boolean isFullArray(ShopModel[] models) {
		// Null or empty counts as not full; otherwise the array is full only when no slot is null.
		if (models == null || models.length == 0) {
			return false;
		}
		boolean flag = true;
		for (int j = 0; j < models.length; j++) {
			if (models[j] == null) {
				flag = false;
				break;
			}
		}

		return flag;
	}

	/**
	 * @desc 获取空位的 index
	 * @param models
	 * @return
	 */
	public int getEmptyIndex(ShopModel[] models) {
		// Returns the first null slot, or -1 for a full, null or empty array; initAdapter reads -1
		// as the signal to start a new row.
		if (models == null || models.length == 0) {
			return -1;
		}

		int index = -1;
		for (int j = 0; j < models.length; j++) {
			if (models[j] == null) {
				index = j;
				break;
			}
		}

		return index;
	}

	/**
	 * @desc 初始化Banner
	 */
	private void initBanner() {
		// A null config, a null banner list and an empty banner list all fall back to the ad
		// header.
		if (mBannersInfo == null || mBannersInfo.getBanner_list() == null
				|| mBannersInfo.getBanner_list().length == 0) {
			mListView.removeHeaderView(mHeaderView);

			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			mADHeaderView.setLayoutParams(layout);

			// After the banner header is removed, the ad is added only when exactly one header
			// view is counted; a call that finds more headers leaves them as they are.
			if (mListView.getHeaderViewsCount() == 1) {
				mListView.addHeaderView(mADHeaderView);
			}

			AdRequest adr = new AdRequest();
			adr.setRefresh(30);
			mADHeaderView.fetchAd(adr);

		} else {
			mListView.removeHeaderView(mADHeaderView);

			// The same header-count guard as in the ad branch, applied to the banner header.
			if (mListView.getHeaderViewsCount() == 1) {
				mListView.addHeaderView(mHeaderView);
			}
			CouponConfig.Banner[] banners = mBannersInfo.getBanner_list();
			mLoopAdapter.setBannerData(banners);
			mPager.setAdapter(mLoopAdapter);
			mPager.setScrollingEnable(true);
			mPager.setCurrentItem(0);

			// 当Banner小于2页时，不能滑动
			if (banners != null && banners.length <= 1) {
				mPager.setScrollingEnable(false);
			}

			// 启动轮转
			mHandler.removeCallbacks(mPageLoopRunnable);
			mHandler.postDelayed(mPageLoopRunnable, 5000);
		}
	}

	@Override
	protected void initElement() {
		super.initElement();
		
		setTitle(R.drawable.img_title_coupon);

		mNoInternet = findViewById(R.id.iv_no_internet);

		// 优惠券列表
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_container);
		PullToRefreshUtils.initRefreshableView(mPullToRefreshListView, this,
				null);
		// The inner ListView receives the header views and the adapter.
		mListView = mPullToRefreshListView.getRefreshableView();

		// 广告条
		mHeaderView = View.inflate(getActivity(),
				R.layout.list_item_coupon_header, null);
		mADHeaderView = new AdView(getActivity(), AdSize.BANNER, "YOUR_AD_APP_ID",
				"YOUR_AD_POSITION_ID");

		mPager = (LoopViewPager) mHeaderView.findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.indicator);

		// The banner header is attached from the start; initBanner later swaps it for the ad
		// header when there are no banners.
		mListView.addHeaderView(mHeaderView);

		// 轮播
		mLoopAdapter = new LoopPagerAdapter();
		mPager = (LoopViewPager) mHeaderView.findViewById(R.id.pager);

		mPager.setScrollDuration(600);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIndicator.setCurrentPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// With one page or fewer there is no loop to pause or restart.
				if (mLoopAdapter == null || mLoopAdapter.getCount() <= 1) {
					return;
				}

				// Any pending step is cleared on each state change and one is posted only at idle,
				// so the five seconds count from when the pager comes to rest, including after a
				// user drag.
				mHandler.removeCallbacks(mPageLoopRunnable);

				if (state == ViewPager.SCROLL_STATE_IDLE) {
					mHandler.postDelayed(mPageLoopRunnable, 5000);
				}

			}
		});
	}

	/**
	 * @desc 初始化 Banner 内容
	 */
	private void initPageContent(View page, final CouponConfig.Banner data) {
		// The listener checks data, so a page with no banner behind it ignores clicks.
		if (page != null) {
			page.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != data) {
						// Banners pass an empty title, so no title extra is set for them.
						onItemClick(data.getBanner_action(),
								data.getBanner_url(), "");
					}
				}
			});
		}
	}

	protected void onItemClick(int urlAction, String url, String title) {
		// An empty url ends here for every action code.
		if (StringUtils.isEmpty(url)) {
			return;
		}
		Exception e = null;
		switch (urlAction) {
		case 0:// 优惠券
			try {
				// Only urls starting with "BDcoupon" are opened, as an ACTION_VIEW intent with the
				// default and browsable categories; other urls under action 0 do nothing.
				if (url.startsWith("BDcoupon")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(url));
					if (!StringUtils.isEmpty(title)) {
						intent.putExtra("extra_title", title);
					}
					startActivity(intent);
				}
			} catch (Exception e2) {
				// Failures such as no activity matching the intent are kept and logged below
				// instead of reaching the caller.
				e = e2;
			}
			break;
		case 1:// 浏览器跳转
			try {
				IntentUtil.startWeb(getActivity(), url);
			} catch (Exception e2) {
				e = e2;
			}
			break;
		case 2:// H5 页面
			try {
				Intent intent = new Intent();
				intent.putExtra("extra_url", url);
				intent.putExtra("extra_share", true);
				intent.setClass(getActivity(), WebViewActivity.class);
				startActivity(intent);
			} catch (Exception e2) {
				e = e2;
			}
		}
		// Unknown action codes match no case and log nothing; String.valueOf turns a null message
		// into "null".
		if (e != null) {
			Log.d("qimai", String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_coupon;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both a pull and refresh() reload without a dialog; initTask skips the reload while a
		// load is running.
		initTask(false);
	}

	@Override
	public void refresh() {
		// Before initElement has run there is no list, and the call does nothing.
		if (mPullToRefreshListView != null) {
			// setRefreshing only shows the refreshing state (the library calls onRefresh only
			// for a pull), so the reload is started here.
			mPullToRefreshListView.setRefreshing();
			onRefresh(mPullToRefreshListView);
		}
	}

	/** 优惠券适配器 */
	private class CouponAdapter extends SectionBaseAdapter {

		@Override
		public int getSectionCount() {
			return mSortIds.size();
		}

		@Override
		public int getRowCount(int section) {
			// Out-of-range sections and sort ids without rows (a shop with a null or empty list)
			// count as zero rows.
			if (section >= 0 && section < mSortIds.size()) {
				String sortId = mSortIds.get(section);
				List<ShopModel[]> list = mRowsBySortId.get(sortId);
				if (list != null) {
					return list.size();
				}
			}
			return 0;
		}

		@Override
		public View getSectionView(final int section, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.list_item_coupon_section, null);
			}
			TextView textViewName = (TextView) convertView
					.findViewById(R.id.tv_sort_name);
			TextView textViewShop = (TextView) convertView
					.findViewById(R.id.tv_sort_shopno);
			TextView textViewMore = (TextView) convertView
					.findViewById(R.id.tv_more);
			AsyncImageView asyncImageView = (AsyncImageView) convertView
					.findViewById(R.id.iv_sort_icon);
			// A view is still returned for an out-of-range section, so the list never receives
			// null.
			if (section >= mSortIds.size() || mShopList == null) {
				return convertView;
			}

			String id = mSortIds.get(section);
			for (final ShopList.Shop shop : mShopList) {
				// Sort ids match case-insensitively; if several shops match, the name, count and
				// icon of the last one stay on the view.
				if (id.equalsIgnoreCase(shop.getSort_id())) {
					textViewName.setText(shop.getSort_name());
					textViewShop.setText("(" + shop.getSort_shopno() + ")");
					asyncImageView.setImageUrlAndLoad(shop.getSort_icon());

					// "More" is hidden once the loaded list holds at least sort_shopno entries.
					// With a count of 12 and 9 loaded, it shows and opens SortCouponActivity for
					// that sort.
					if (shop.getShop_list() != null
							&& shop.getSort_shopno() <= shop.getShop_list().length) {
						textViewMore.setVisibility(View.INVISIBLE);
					} else {
						textViewMore.setVisibility(View.VISIBLE);
						textViewMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String id = shop.getSort_id();
								Intent intent = new Intent();
								intent.putExtra("extra_sort_id", id);
								intent.putExtra("extra_title",
										shop.getSort_name());
								intent.setClass(getActivity(),
										SortCouponActivity.class);
								startActivity(intent);
							}
						});
					}
				}
			}

			return convertView;
		}

		@Override
		public View getRowView(int row, int section, View convertView,
				ViewGroup parent) {
			if (section < 0 || section >= mSortIds.size()) {
				return convertView;
			}

			String id = mSortIds.get(section);
			List<ShopModel[]> list = mRowsBySortId.get(id);
			if (list == null) {
				return convertView;
			}

			// Two-slot rows use list_item_coupon_1 and every other row uses list_item_coupon_2;
			// convertView is not reused, so a view of the other layout is never bound.
			if (row >= 0 && row < list.size() && list.get(row).length == 2) {
				convertView = View.inflate(getActivity(),
						R.layout.list_item_coupon_1, null);
			} else {
				convertView = View.inflate(getActivity(),
						R.layout.list_item_coupon_2, null);
			}

			if (row < 0 || row >= list.size()) {
				return convertView;
			}

			ShopModel[] models = list.get(row);

			int couponId = 0, couponTagId = 0;
			// Slot i maps to the i-th coupon image and tag ids. Null slots at the end of a short
			// row are skipped, and so are ids missing from the layout, which give null views.
			for (int i = 0; i < models.length; i++) {
				switch (i) {
				case 0:
					couponId = R.id.iv_coupon_1;
					couponTagId = R.id.iv_coupon_tag_1;
					break;
				case 1:
					couponId = R.id.iv_coupon_2;
					couponTagId = R.id.iv_coupon_tag_2;
					break;
				case 2:
					couponId = R.id.iv_coupon_3;
					couponTagId = R.id.iv_coupon_tag_3;
					break;
				}

				final ShopModel model = models[i];

				AsyncImageView ivCoupon = (AsyncImageView) convertView
						.findViewById(couponId);
				AsyncImageView ivCouponTag = (AsyncImageView) convertView
						.findViewById(couponTagId);

				if (ivCoupon != null && model != null) {
					ivCoupon.setImageUrlAndLoad(model.getShop_icon());

					ivCoupon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (model != null) {
								onItemClick(model.getShop_action(),
										model.getShop_url(),
										model.getShop_name());
							}
						}
					});
				}

				if (ivCouponTag != null && model != null) {
					ivCouponTag.setImageUrlAndLoad(model.getTag_url());
				}
			}

			return convertView;
		}

	}

	/** @desc 轮播Adapter */
	private class LoopPagerAdapter extends PagerAdapter implements
			LoopPagerAdapterWrapper.BoundrayItemLife {
		/**
		 * Caches one view for the first boundary (slot 0) and one for the last (slot 1); each view
		 * is reused and rebound on every call.
		 */
		private View[] mBoundaries = new View[2];
		protected List<CouponConfig.Banner> mBannerDatas = new ArrayList<CouponConfig.Banner>();

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Never below 1, so the pager always has a page even with no banners;
			// mPageLoopRunnable only scrolls when this count is above 1.
			int sz = mBannerDatas.size();
			return sz > 0 ? sz : 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position < 0 || position > getCount())
				position = 0;

			View view = View.inflate(getActivity(),
					R.layout.simple_asyncimage_view, null);
			AsyncImageView asyncImageView = (AsyncImageView) view
					.findViewById(R.id.image);

			// A page is added to the container only when banner data exists at that position;
			// otherwise the inflated view is returned without being attached.
			if (position < mBannerDatas.size()) {
				CouponConfig.Banner model = mBannerDatas.get(position);
				if (model != null) {
					asyncImageView.postLoading(model.getBanner_img());
				}
				initPageContent(view, model);
				container.addView(view);
			}

			return view;
		}

		public void setBannerData(CouponConfig.Banner[] datas) {
			// A null array keeps the previous banners; otherwise the list is replaced, and the
			// indicator's page count follows it.
			if (datas != null) {
				mBannerDatas.clear();
				for (int i = 0; i < datas.length; i++) {
					mBannerDatas.add(datas[i]);
				}
				mIndicator.setPageCount(mBannerDatas.size());
				notifyDataSetChanged();
			}
		}

		@Override
		public Object instantiateBoundrayItem(ViewGroup container,
				int position, boolean isFirst) {
			int i = isFirst ? 0 : 1;
			View boundary = mBoundaries[i];
			CouponConfig.Banner data = null;
			// A position beyond the data leaves data null, so the boundary shows no image and its
			// clicks are ignored.
			if (position < mBannerDatas.size()) {
				data = mBannerDatas.get(position);
			}

			if (boundary == null) {
				mBoundaries[i] = View.inflate(getActivity(),
						R.layout.simple_asyncimage_view, null);
				boundary = mBoundaries[i];
			}

			AsyncImageView asyncImageView = (AsyncImageView) boundary
					.findViewById(R.id.image);
			if (data != null) {
				asyncImageView.postLoading(data.getBanner_img());
			}

			initPageContent(boundary, data);

			container.addView(boundary);

			return boundary;
		}

		@Override
		public void destroyBoundrayItem(ViewGroup container, int position,
				boolean isFirst, Object object) {
			// Removing the boundary from the container keeps it in mBoundaries, so the next
			// instantiateBoundrayItem reattaches the same view.
			destroyItem(container, position, object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Every page object is its own view, as isViewFromObject expects.
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}
}
