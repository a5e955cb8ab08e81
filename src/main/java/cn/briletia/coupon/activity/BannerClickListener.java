/*
 * Click listener bound to one invite banner; on a tap it hands that banner to
 * InviteActivity.onBannerClick, which decides what opening it means.
 */
package cn.briletia.coupon.activity;

import android.view.View;

import cn.briletia.coupon.model.BannerList.Banner;

/** A tap on an invite banner. */
class BannerClickListener implements View.OnClickListener {
	private final InviteActivity mActivity;
	private final Banner mBanner;

	BannerClickListener(InviteActivity activity, Banner banner) {
		mActivity = activity;
		mBanner = banner;
	}

	@Override
	public void onClick(View v) {
		mActivity.onBannerClick(mBanner);
	}
}
