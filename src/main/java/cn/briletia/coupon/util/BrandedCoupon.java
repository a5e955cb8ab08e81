/*
 * Adds a public brand field, with getter and setter, to a Coupon so an item in a mixed list can
 * show which brand it belongs to.
 */
package cn.briletia.coupon.util;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;

/**
 * A coupon that carries its brand, for lists that mix brands (the favourites).
 */
public class BrandedCoupon extends Coupon {
	public Brand brand;

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}
}
