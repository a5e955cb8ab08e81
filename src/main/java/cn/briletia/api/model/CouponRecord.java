package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * A coupon the user bought: what it cost and its state.
 */
public class CouponRecord implements JSONBean {
	private static final long serialVersionUID = 7438018712503306548L;
	public int id;
	public int couponId;
	public String couponName;
	public String post_price;// 实付金额
	public CouponStatus status;

	public String getCouponName() {
		return couponName;
	}

	public String getPost_price() {
		return post_price;
	}

	public CouponStatus getStatus() {
		return status;
	}
}
