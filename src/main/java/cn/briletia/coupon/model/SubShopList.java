/*
 * A list of SubShop store entries, one per branch location, that CouponDataManager caches by
 * coupon id. It returns SubShop.class as its element type for JSONArrayBean handling. Each SubShop
 * holds an id, name, address, phone number, longitude, latitude and a distance.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class SubShopList extends ArrayList<SubShopList.SubShop> implements
		JSONArrayBean<SubShopList.SubShop> {
	private static final long serialVersionUID = -1290626946473301190L;

	/**
	 * Returns the class explicitly because type erasure hides the list's element type from runtime
	 * code.
	 */
	@Override
	public Class<SubShopList.SubShop> getGenericClass() {
		return SubShopList.SubShop.class;
	}

	/**
	 * Static, so entries are created without any enclosing SubShopList instance.
	 */
	public static class SubShop implements JSONBean {
		private static final long serialVersionUID = 8283214054602900716L;

		public String subshop_id;// 门店ID
		public String subshop_name;// 门店名字
		public String subshop_addr;// 门店地址
		public String subshop_tel;// 电话号码
		/**
		 * Coordinates default to 0.0 when unset, which is itself a valid point, so a missing
		 * location cannot be told from a real one at 0,0.
		 */
		public double subshop_longitude;// 经度
		public double subshop_latitude;// 纬度
		/**
		 * Starts at -1, which no real distance can be, so callers can tell "not yet computed" from
		 * a store at distance 0; the unit is whatever the caller of setDistance uses.
		 */
		public int distance = -1;

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}

		public String getSubshop_id() {
			return subshop_id;
		}

		public void setSubshop_id(String subshop_id) {
			this.subshop_id = subshop_id;
		}

		public String getSubshop_name() {
			return subshop_name;
		}

		public void setSubshop_name(String subshop_name) {
			this.subshop_name = subshop_name;
		}

		public String getSubshop_addr() {
			return subshop_addr;
		}

		public void setSubshop_addr(String subshop_addr) {
			this.subshop_addr = subshop_addr;
		}

		public String getSubshop_tel() {
			return subshop_tel;
		}

		public void setSubshop_tel(String subshop_tel) {
			this.subshop_tel = subshop_tel;
		}

		public double getSubshop_longitude() {
			return subshop_longitude;
		}

		public void setSubshop_longitude(double subshop_longitude) {
			this.subshop_longitude = subshop_longitude;
		}

		public double getSubshop_latitude() {
			return subshop_latitude;
		}

		public void setSubshop_latitude(double subshop_latitude) {
			this.subshop_latitude = subshop_latitude;
		}
	}
}
