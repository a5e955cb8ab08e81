/*
 * Reply of shop_list (APIHelper.getShopListParam), parsed from a JSON array into Shop entries;
 * getGenericClass supplies the element class that erasure hides.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

/**
 * The coupon home: one entry per category with its shops.
 */
public class ShopList extends ArrayList<ShopList.Shop> implements
		JSONArrayBean<ShopList.Shop> {
	private static final long serialVersionUID = -2403816527720349216L;

	@Override
	public Class<ShopList.Shop> getGenericClass() {
		return ShopList.Shop.class;
	}

	public static class Shop implements JSONBean {
		private static final long serialVersionUID = 3416017926870043154L;
		public String sort_id;// 分类ID
		public String sort_name;
		public String sort_icon;
		/**
		 * Comes from the server rather than from shop_list, so it need not equal shop_list.length;
		 * shop_list is null until it is filled.
		 */
		public int sort_shopno;// 分类下的商店数
		public ShopModel[] shop_list;

		public String getSort_id() {
			return sort_id;
		}

		public String getSort_name() {
			return sort_name;
		}

		public String getSort_icon() {
			return sort_icon;
		}

		public int getSort_shopno() {
			return sort_shopno;
		}

		public ShopModel[] getShop_list() {
			return shop_list;
		}
	}
}
