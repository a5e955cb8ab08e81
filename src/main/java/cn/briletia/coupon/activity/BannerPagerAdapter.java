/*
 * Supplies InviteActivity's banner pager with one freshly inflated page per banner, showing the
 * banner picture and wiring a tap through the activity. The adapter also keeps the activity's page
 * indicator count equal to the number of banners.
 */
package cn.briletia.coupon.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.model.BannerList.Banner;

/** The invite banners' pages: each one its picture, tapping it opens the banner. */
class BannerPagerAdapter extends PagerAdapter {
	private final InviteActivity mActivity;
	/**
	 * Never null: starts empty, and setBanners swaps null for an empty array.
	 */
	private Banner[] mBanners = new Banner[0];

	BannerPagerAdapter(InviteActivity activity) {
		mActivity = activity;
	}

	void setBanners(Banner[] banners) {
		mBanners = banners == null ? new Banner[0] : banners;
		// The indicator count is set before notifyDataSetChanged, so it already matches when the
		// pager asks for pages again.
		mActivity.pageIndicator.setPageCount(mBanners.length);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBanners.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are not recycled: each call inflates a new view, and destroyItem simply removes
		// it.
		View page = View.inflate(mActivity, R.layout.item_invite_banner, null);
		Banner banner = mBanners[position];
		((AsyncImageView) page.findViewById(R.id.image)).postLoading(banner.getImg());
		mActivity.setBannerClickListener(page, banner);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}
}
