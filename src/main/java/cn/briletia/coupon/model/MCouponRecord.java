/*
 * Adds deadline to CouponRecord; it stays 0 until set and is also read through getDeadline.
 */
package cn.briletia.coupon.model;

import cn.briletia.api.model.CouponRecord;

/**
 * A bought coupon with the time (epoch ms) it may be used until.
 */
public class MCouponRecord extends CouponRecord {
	private static final long serialVersionUID = -4906115036322914203L;
	public long deadline;

	public long getDeadline() {
		return deadline;
	}
}
