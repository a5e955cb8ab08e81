/*
 * Decides by parent: inside a TabActivity it switches that host to tab 0; otherwise it finishes
 * NearbyBrands.
 */
package cn.briletia.coupon.activity;

import android.app.TabActivity;
import android.view.View;

/** "去查看其他的店铺吧": back to the categories tab (or back, outside the tab host). */
class ShopMissingClickListener implements View.OnClickListener {
	private final NearbyBrands activity;

	ShopMissingClickListener(NearbyBrands activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.getParent() instanceof TabActivity) {
			((TabActivity) activity.getParent()).getTabHost().setCurrentTab(0);
		} else {
			activity.finish();
		}
	}
}
