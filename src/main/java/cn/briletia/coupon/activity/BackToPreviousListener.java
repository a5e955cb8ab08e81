/*
 * Click listener that closes the CouponSubShops screen it was built with, returning the user to
 * the previous page.
 */
package cn.briletia.coupon.activity;

import android.view.View;

/** "点击返回上一页". */
class BackToPreviousListener implements View.OnClickListener {
	private final CouponSubShops activity;

	BackToPreviousListener(CouponSubShops activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
