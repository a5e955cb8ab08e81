/*
 * Shows a swipeable pager of the coupons for one shop, limited to those whose validity window
 * contains the current time. The shop id, the start page and an optional title come from the
 * launching Intent. The coupons are loaded through CouponDataManager and filtered into
 * mCouponInfos before the adapter is attached. Paging, by swipe or by the arrow buttons, calls
 * refresh, which toggles the arrows and records the current coupon that the shop button passes on.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.TimeUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.CouponDataManager;
import cn.briletia.coupon.model.CouponList;
import cn.briletia.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponDetailActivity extends BaseFrameActivity {
	/**
	 * Intent extra keys read in initElement; a missing position extra defaults to page 0.
	 */
	public  static final 	String EXTRA_POSTION = "extra_postion";
	public  static final 	String EXTRA_TITLE = "extra_title";
	public  static final 	String EXTRA_SHOP_ID = "extra_shop_id";

	private String mShopId;
	private int mPostion;
	private ViewPager mPager;
	private CouponDetailAdapter mAdapter;
	private CouponDataManager mCouponDataManager;
	/**
	 * Filled only by filterCoupon; the adapter and refresh both index into it, so a page index is
	 * also a list index.
	 */
	private final List<CouponList.Coupon>  mCouponInfos = new ArrayList<>();
	private View mLeft,mRight,mShop;
	/**
	 * Set by refresh; stays null while no valid page has been selected, for example when no coupon
	 * passes the filter.
	 */
	private CouponList.Coupon mCurrentCoupon;

	@Override
	protected int getLayout(){
		return R.layout.activity_coupon_detail;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initElement();
	}

	private void initElement() {
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if(!StringUtils.isEmpty(title)){
			setTitle(title);
		}
		mShop = addTitleButton(R.id.shop, R.drawable.ic_shop);
		mShopId = getIntent().getStringExtra(EXTRA_SHOP_ID);
		mPostion = getIntent().getIntExtra(EXTRA_POSTION, 0);
		mPager = (ViewPager) findViewById(R.id.pager);
		mLeft = findViewById(R.id.iv_left);
		mRight = findViewById(R.id.iv_right);
		mRight.setOnClickListener(this);
		mLeft.setOnClickListener(this);
		mShop.setOnClickListener(this);
		mCouponDataManager = CouponDataManager.getIns(this);
		// Must run before the adapter is attached, since getCount reads the size of mCouponInfos.
		filterCoupon(mCouponDataManager.getCouponListByShopId(mShopId));
		mAdapter = new CouponDetailAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mPostion);

		// The page listener is attached only after the start page is set, so refresh is called
		// directly for that first page.
		refresh(mPostion);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				refresh(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Hides the left arrow on the first page and the right arrow on the last; with 3 coupons,
	 * position 2 shows left and hides right.
	 */
	private void refresh(int postion) {
		if(postion == 0){
			mLeft.setVisibility(View.INVISIBLE);
		}else{
			mLeft.setVisibility(View.VISIBLE);
		}

		if(postion == mCouponInfos.size() -1){
			mRight.setVisibility(View.INVISIBLE);
		}else{
			mRight.setVisibility(View.VISIBLE);
		}
		// An out-of-range position leaves the previously selected coupon in place.
		if(postion >= 0 && postion < mCouponInfos.size()){
			mCurrentCoupon = mCouponInfos.get(postion);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.shop:
				Intent intent = new Intent(this,ShopListActivity.class);
				if(mCurrentCoupon != null){
					// The coupon id goes under a literal key; with no current coupon the shop list
					// opens without it.
					intent.putExtra("extra_coupon_id",mCurrentCoupon.getCoupon_id());
				}
				startActivity(intent);
				break;
			case R.id.iv_left:
				int postion = mPager.getCurrentItem();
				postion --;
				// Clamps at the first page, so a click there re-selects page 0.
				if(postion <0){
					postion = 0;
				}
				mPager.setCurrentItem(postion,true);
				break;
			case R.id.iv_right:
				int pos = mPager.getCurrentItem();
				pos ++;
				// A click on the last page is ignored rather than clamped.
				if(pos < mCouponInfos.size()){
					mPager.setCurrentItem(pos,true);
				}
				break;
			default:
				// Other ids, such as buttons handled by the base class, are passed up.
				super.onClick(v);
				break;
		}
	}


	private void filterCoupon(CouponList list) {
		// Returns early on a null or empty source, leaving any existing list contents unchanged.
		if(list == null || list.getCouponlist() == null || list.getCouponlist().length == 0) return;
		mCouponInfos.clear();
        for(CouponList.Coupon info: list.getCouponlist()){
            long startTime = TimeUtils.strToTime("yyyy-MM-dd HH:mm:ss",info.getCoupon_start_date());
            long endTime = TimeUtils.strToTime("yyyy-MM-dd HH:mm:ss",info.getCoupon_end_date());
            // Keeps a coupon only when both dates parse to positive times and the current time
            // lies strictly inside them; for a window of 10:00 to 18:00, 12:00 is kept but exactly
            // 18:00 is dropped.
            if(startTime > 0 && endTime > 0 && System.currentTimeMillis() > (startTime) && System.currentTimeMillis() < (endTime)){
                mCouponInfos.add(info);
            }
        }
	}

	private class CouponDetailAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mCouponInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its inflated view, because instantiateItem returns that view
			// as the page object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(CouponDetailActivity.this, R.layout.item_coupon_detail, null);
			// The view is added to the container only for a valid position with a non-null coupon.
			if(position >=0 && position < mCouponInfos.size()){
				CouponList.Coupon coupon = mCouponInfos.get(position);
				if(coupon != null){
					AsyncImageView imageView = (AsyncImageView)view.findViewById(R.id.iv_coupon_detail);
					TextView title = (TextView) view.findViewById(R.id.tv_coupon_title);
					TextView date = (TextView) view.findViewById(R.id.tv_coupon_date);
					TextView price = (TextView) view.findViewById(R.id.tv_coupon_price);
					TextView oprice = (TextView) view.findViewById(R.id.tv_coupon_original_price);
					ImageView backGround = imageView.getLoadingBackground();
					if(backGround != null){
						backGround.setScaleType(ImageView.ScaleType.CENTER);
					}
					imageView.setImageUrlAndLoad(coupon.getCoupon_big_pic());
					title.setText(StringUtils.isEmpty(coupon.getCoupon_title())? "":coupon.getCoupon_title());
					long time = TimeUtils.strToTime("yyyy-MM-dd HH:mm:ss",coupon.getCoupon_end_date());
					// A non-positive parse result is treated as an unparseable end date and leaves
					// the date text empty.
					if(time > 0){
						String timeStr = TimeUtils.YYYY_MM_DD(time);
						date.setText("有效期至" + timeStr);
					}else{
						date.setText("");
					}
					// When the price is empty the discount text is shown instead; otherwise the
					// price gets a yuan sign.
					price.setText(StringUtils.isEmpty(coupon.getCoupon_price())?coupon.getCoupon_discount():"￥"+coupon.getCoupon_price());
					if(StringUtils.isEmpty(coupon.getCoupon_original_price())) {
						oprice.setVisibility(View.INVISIBLE);
					}else{
						oprice.setVisibility(View.VISIBLE);
						oprice.setText("原价￥"+coupon.getCoupon_original_price());
					}
					container.addView(view);
				}
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned for this page.
			if(object instanceof View){
				container.removeView((View)object);
			}
		}
	}
}
