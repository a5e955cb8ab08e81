/*
 * Any tap on the view it is set on calls CouponDetailsActivity.zoomOut, and nothing else.
 */
package cn.briletia.coupon.activity;

import android.view.View;

/** A tap on the zoomed logo layer zooms it out. */
class ShopLogoClickListener implements View.OnClickListener {
	private final CouponDetailsActivity activity;

	ShopLogoClickListener(CouponDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.zoomOut();
	}
}
