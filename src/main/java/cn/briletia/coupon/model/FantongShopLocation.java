/*
 * A bean of four String fields read through getters; the discount stays text, for example "8.5".
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

/**
 * A restaurant that takes bookings: its name, notes, discount (e.g. "8.5") and booking id.
 */
public class FantongShopLocation implements JSONBean {
	private static final long serialVersionUID = -1985331050212604387L;
	public String subName;
	public String fantongInformation;
	public String fantongDiscount;
	/**
	 * Kept as text and read through getFantongBid; nothing in this class uses it.
	 */
	public String fantongBid;

	public String getSubName() {
		return subName;
	}

	public String getFantongInformation() {
		return fantongInformation;
	}

	public String getFantongDiscount() {
		return fantongDiscount;
	}

	public String getFantongBid() {
		return fantongBid;
	}
}
