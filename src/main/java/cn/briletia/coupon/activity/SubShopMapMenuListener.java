/*
 * Passes the chosen index of the three-entry branch menu, with its shop, to ShopActions.run with
 * true. SubShopCopyMenuListener sets that flag to false, so one handler serves both menus.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

import cn.briletia.api.model.SubShop;

/** The branch menu {查看地图, 拨打电话, 拷贝信息}. */
class SubShopMapMenuListener implements DialogInterface.OnClickListener {
	private final BrandSubShops activity;
	private final SubShop shop;

	SubShopMapMenuListener(BrandSubShops activity, SubShop shop) {
		this.activity = activity;
		this.shop = shop;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShopActions.run(activity, shop, which, true);
	}
}
