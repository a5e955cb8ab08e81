/*
 * A JSON bean for one shop as listed in CouponList and SortShopList: its id, name, logo, the
 * action code for tapping the logo, three web addresses and a takeout flag. Fields are public and
 * also have getters and setters that do no checks.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class ShopModel implements JSONBean {
	private static final long serialVersionUID = -8704685554261158030L;
	public String shop_id;// 商店ID
	public String shop_name;// 商店名称
	public String shop_icon;// logo
	/**
	 * An int that defaults to 0 when unset; no action values are defined in this class.
	 */
	public int shop_action;// 点击shop_icon跳转的动作
	public String shop_url;// 商店网址
	public String tag_url;// 标签优惠地址
	public String takeout_url;// 外卖地址
	/**
	 * Defaults to false when unset, which leaves the takeout icon hidden.
	 */
	public boolean show_takeout;// 如果true，则显示外卖图标

	public boolean isShow_takeout() {
		return show_takeout;
	}

	public void setShow_takeout(boolean show_takeout) {
		this.show_takeout = show_takeout;
	}

	public String getTakeout_url() {
		return takeout_url;
	}

	public void setTakeout_url(String takeout_url) {
		this.takeout_url = takeout_url;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_icon() {
		return shop_icon;
	}

	public void setShop_icon(String shop_icon) {
		this.shop_icon = shop_icon;
	}

	public int getShop_action() {
		return shop_action;
	}

	public void setShop_action(int shop_action) {
		this.shop_action = shop_action;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public String getTag_url() {
		return tag_url;
	}

	public void setTag_url(String tag_url) {
		this.tag_url = tag_url;
	}
}
