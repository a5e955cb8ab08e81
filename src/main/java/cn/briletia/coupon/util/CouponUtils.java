/*
 * Holds a shared date-time pattern and forwards branch sorting to ShopUtil, which orders branches
 * by distance from the current location fix.
 */
package cn.briletia.coupon.util;

import android.content.Context;

import java.util.List;

/**
 * Branch helpers of the older screens.
 */
public class CouponUtils {
	public static final java.text.SimpleDateFormat DATE_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Sorts a brand's branches nearest first (see ShopUtil.sortShops). */
	public static void sortSubShops(Context context, List subShops) {
		ShopUtil.sortShops(context, subShops);
	}
}
