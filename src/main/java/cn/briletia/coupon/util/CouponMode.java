/*
 * The two actions the footer bar can offer; CouponRecordUtil.getMode picks one.
 */
package cn.briletia.coupon.util;

/**
 * What the coupon footer bar offers: use the coupon at the shop (sound coupon) or buy it.
 */
public enum CouponMode {
	AudioUse, Purchase
}
