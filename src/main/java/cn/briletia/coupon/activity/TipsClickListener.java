/*
 * Finishing BrandCoupons on this tap returns to the screen beneath it in the back stack.
 */
package cn.briletia.coupon.activity;

import android.view.View;

/** "去查看其他的店铺吧": back to the list of brands. */
class TipsClickListener implements View.OnClickListener {
	private final BrandCoupons activity;

	TipsClickListener(BrandCoupons activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
