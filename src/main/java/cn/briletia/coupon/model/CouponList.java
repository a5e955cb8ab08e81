/*
 * Holds one shop's coupon data: an array of Coupon entries and an array of ShopModel entries. Both
 * are public fields that also have getters and setters. CouponDataManager stores and reads this
 * object keyed by shop id. The nested Coupon keeps each coupon's id, store id, title, text, dates,
 * picture addresses and prices, all as strings, so parsing of dates or numbers has to happen in
 * the code that uses them.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class CouponList implements JSONBean {
	private static final long serialVersionUID = 6730427644436358240L;
	/**
	 * Both arrays are stored and returned by reference with no copying, and either may be null if
	 * never set.
	 */
	public Coupon[] couponlist;
	public ShopModel[] shopinfo;

	public ShopModel[] getShopinfo() {
		return shopinfo;
	}

	public void setShopinfo(ShopModel[] shopinfo) {
		this.shopinfo = shopinfo;
	}

	public Coupon[] getCouponlist() {
		return couponlist;
	}

	public void setCouponlist(Coupon[] couponlist) {
		this.couponlist = couponlist;
	}

	/**
	 * Static, so a Coupon can be created on its own and holds no reference to an enclosing
	 * CouponList.
	 */
	public static class Coupon implements JSONBean {
		private static final long serialVersionUID = 6863315341442380148L;

		public String coupon_id;// 优惠券id
		/**
		 * Links the coupon to a store, matching the subshop_id values of SubShopList.SubShop.
		 */
		public String subshop_no; // 查询门店ID
		public String coupon_title;// '优惠卷标签：如优惠，团购，代金券',
		public String coupon_detail;// 优惠卷描述字段
		/**
		 * Dates are plain strings; no format is checked or parsed here.
		 */
		public String coupon_start_date;// 优惠卷开始日期
		public String coupon_end_date;// 优惠卷截止日期
		public String coupon_small_pic;// 优惠券小图地址
		/**
		 * Has no comment of its own; it is stored and read like coupon_small_pic.
		 */
		public String coupon_big_pic;
		/**
		 * Prices are strings, so comparing or adding them needs parsing first, and comparing them
		 * as text orders "10" before "9".
		 */
		public String coupon_price;// 现价
		public String coupon_original_price;// 原价
		/**
		 * Because one field can hold either a rate or an amount, a reader must tell which kind a
		 * value is before using it.
		 */
		public String coupon_discount;// '折扣或者满减有就是9.5或者2',

		public String getCoupon_id() {
			return coupon_id;
		}

		public void setCoupon_id(String coupon_id) {
			this.coupon_id = coupon_id;
		}

		public String getCoupon_title() {
			return coupon_title;
		}

		public void setCoupon_title(String coupon_title) {
			this.coupon_title = coupon_title;
		}

		public String getCoupon_detail() {
			return coupon_detail;
		}

		public void setCoupon_detail(String coupon_detail) {
			this.coupon_detail = coupon_detail;
		}

		public String getCoupon_start_date() {
			return coupon_start_date;
		}

		public void setCoupon_start_date(String coupon_start_date) {
			this.coupon_start_date = coupon_start_date;
		}

		public String getCoupon_end_date() {
			return coupon_end_date;
		}

		public void setCoupon_end_date(String coupon_end_date) {
			this.coupon_end_date = coupon_end_date;
		}

		public String getCoupon_small_pic() {
			return coupon_small_pic;
		}

		public void setCoupon_small_pic(String coupon_small_pic) {
			this.coupon_small_pic = coupon_small_pic;
		}

		public String getCoupon_big_pic() {
			return coupon_big_pic;
		}

		public void setCoupon_big_pic(String coupon_big_pic) {
			this.coupon_big_pic = coupon_big_pic;
		}

		public String getCoupon_price() {
			return coupon_price;
		}

		public void setCoupon_price(String coupon_price) {
			this.coupon_price = coupon_price;
		}

		public String getCoupon_original_price() {
			return coupon_original_price;
		}

		public void setCoupon_original_price(String coupon_original_price) {
			this.coupon_original_price = coupon_original_price;
		}

		public String getCoupon_discount() {
			return coupon_discount;
		}

		public void setCoupon_discount(String coupon_discount) {
			this.coupon_discount = coupon_discount;
		}

		public String getSubshop_no() {
			return subshop_no;
		}

		public void setSubshop_no(String subshop_no) {
			this.subshop_no = subshop_no;
		}

	}
}
