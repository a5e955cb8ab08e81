/*
 * A config bean holding an array of banners; each banner's fields are named banner_img, banner_url
 * and banner_action.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class CouponConfig implements JSONBean {
	private static final long serialVersionUID = 5067414932508127146L;
	public Banner[] banner_list;

	public Banner[] getBanner_list() {
		return banner_list;
	}

	public static class Banner implements JSONBean {
		private static final long serialVersionUID = -4286317212393466150L;
		public String banner_img;// 图片地址
		/**
		 * Stored and returned without change; the Banner itself never uses it.
		 */
		public String banner_url;
		public int banner_action;// 0:BDcoupon链接 1:浏览器 2:内置网页

		public String getBanner_img() {
			return banner_img;
		}

		public String getBanner_url() {
			return banner_url;
		}

		public int getBanner_action() {
			return banner_action;
		}
	}
}
