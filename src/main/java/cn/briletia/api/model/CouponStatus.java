package cn.briletia.api.model;

/**
 * The state of a bought coupon.
 */
public enum CouponStatus {
	UNUSED, USED, EXPIRED, REFUND_IN_PROCESS, REFUND_DONE
}
