/*
 * Static helpers between the screens and CouponManager. They open a brand's page after caching the
 * brand, format an end date, find the cached copy of a purchased record, choose the footer action,
 * and read sold-out state and use counts. Use counts live in the "coupon_uses" preferences keyed
 * by the coupon id; recordUse writes them and getRemainingUses reads them.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.api.model.CouponRecord;
import cn.briletia.coupon.activity.BrandCoupons;

import java.util.List;

/**
 * Coupon and brand helpers of the older screens.
 */
public class CouponRecordUtil {

	/** Records the brand the user picked and opens its page. */
	public static void record(Context context, Brand brand) {
		if (brand == null) {
			return;
		}
		// The brand is cached before the page opens so it can be looked up by id there; extra_from
		// carries the calling screen's class name.
		CouponManager.getInstance().putBrand(brand);
		Intent intent = new Intent(context, BrandCoupons.class);
		intent.putExtra("EXTRA_BRAND", brand);
		intent.putExtra("extra_from", context.getClass().getSimpleName());
		context.startActivity(intent);
	}

	/** The coupon's last valid day as "2026年12月31日" (empty when unknown). */
	public static String formatValidDate(Coupon coupon) {
		String end = coupon == null ? null : coupon.getEndDate();
		// Reads fixed positions of a "yyyy-MM-dd..." string: the year at 0 to 3, the month at 5 to
		// 6 and the day at 8 to 9. parseInt drops a leading zero, so a month "03" prints as 3.
		if (end == null || end.length() < 10) {
			return "";
		}
		return end.substring(0, 4) + "年" + Integer.parseInt(end.substring(5, 7)) + "月"
				+ Integer.parseInt(end.substring(8, 10)) + "日";
	}

	public static String formatDeadline(Coupon coupon) {
		return formatValidDate(coupon);
	}

	/** The cached state of a purchased coupon (the record itself when it is not cached). */
	public static CouponRecord refresh(CouponRecord record) {
		for (List list : CouponManager.getInstance().getAllCoupons().values()) {
			for (Object o : list) {
				// Matches by id across every status list and returns the first hit, so the cached
				// object, not the caller's, comes back; a null record matches nothing.
				if (record != null && ((CouponRecord) o).id == record.id) {
					return (CouponRecord) o;
				}
			}
		}
		return record;
	}

	/** Type 2 is bought ("团购"), every other type is shown and used at the shop; a bought one is used. */
	public static CouponMode getMode(int type, boolean hasRecord) {
		return !hasRecord && type == 2 ? CouponMode.Purchase : CouponMode.AudioUse;
	}

	/** The server marks a coupon that can no longer be bought with the extra "sold_out". */
	public static boolean isSoldOut(Context context, Coupon coupon) {
		Object v = coupon.getExtras() == null ? null : coupon.getExtras().get("sold_out");
		// Accepts a Boolean true or any value whose text is "true", such as a string from JSON.
		return Boolean.TRUE.equals(v) || "true".equals(String.valueOf(v));
	}

	/** The uses left of a coupon with a use limit (the uses are counted on this device). */
	public static int getRemainingUses(Context context, Coupon coupon) {
		int used = context.getSharedPreferences("coupon_uses", Context.MODE_PRIVATE).getInt(String.valueOf(coupon.getId()), 0);
		// Floored at zero: a limit of 3 with 5 recorded uses gives 0, not -2.
		return Math.max(0, coupon.getUseLimit() - used);
	}

	/** Counts one use of the coupon at the shop. */
	public static void recordUse(Context context, Coupon coupon) {
		SharedPreferences prefs = context.getSharedPreferences("coupon_uses", Context.MODE_PRIVATE);
		String key = String.valueOf(coupon.getId());
		// apply() writes in the background but updates the in-memory value at once, so an
		// immediate getRemainingUses sees the new count.
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}
}
