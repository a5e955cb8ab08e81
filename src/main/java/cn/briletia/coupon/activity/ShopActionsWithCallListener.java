/*
 * Three-item menu: run with the call flag set maps 0 to the map, 1 to dialling and anything else
 * to copying the branch details.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

import cn.briletia.api.model.Shop;

/** The branch menu {查看地图, 拨打电话, 拷贝信息}. */
class ShopActionsWithCallListener implements DialogInterface.OnClickListener {
	private final CouponSubShops activity;
	private final Shop shop;

	ShopActionsWithCallListener(CouponSubShops activity, Shop shop) {
		this.activity = activity;
		this.shop = shop;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShopActions.run(activity, shop, which, true);
	}
}
