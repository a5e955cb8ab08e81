/*
 * Keeps the favourites in the coupons table of CouponDao's database, one JSON row per coupon with
 * its brand inside when known. The constructor and every write republish the whole list to
 * CouponManager under BRAND_ID, so code reading that brand sees the stored favourites once a
 * FavorStore has been created or changed.
 */
package cn.briletia.coupon.activity.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.activity.CouponDao;
import cn.briletia.coupon.util.BrandedCoupon;
import cn.briletia.coupon.util.CouponManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite coupons: the coupons stored in CouponDao (which CouponSyncTask keeps up to date),
 * each with its brand. They are also the coupons of the virtual brand -10003 in CouponManager.
 */
public class FavorStore {
	public static final int BRAND_ID = -10003;
	private final SQLiteDatabase db;

	public FavorStore(Context context) {
		db = CouponDao.getInstance(context).getWritableDatabase();
		publish();
	}

	public boolean isFavor(int couponId) {
		// True when a row with this id exists; the cursor is closed either way.
		Cursor c = db.rawQuery("SELECT id FROM coupons WHERE id = ?", new String[] { String.valueOf(couponId) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void add(Coupon coupon, Brand brand) {
		JSONObject json = (JSONObject) JSON.toJSON(coupon);
		if (brand != null) {
			json.put("brand", JSON.toJSON(brand));
		}
		ContentValues values = new ContentValues();
		values.put("id", coupon.getId());
		values.put("data", json.toJSONString());
		// With REPLACE, adding a coupon that is already stored overwrites its row instead of
		// failing.
		db.insertWithOnConflict("coupons", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		publish();
	}

	public void remove(int couponId) {
		db.delete("coupons", "id = ?", new String[] { String.valueOf(couponId) });
		publish();
	}

	public void clear() {
		db.delete("coupons", null, null);
		publish();
	}

	public int getCount() {
		// Reads and parses every row just to count them.
		return getCoupons().size();
	}

	/** The favourites in the order they were added. */
	public List getCoupons() {
		List list = new ArrayList();
		Cursor c = db.rawQuery("SELECT data FROM coupons ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				BrandedCoupon coupon = JSON.parseObject(c.getString(0), FavorItem.class);
				// Rows saved without a brand get one looked up by shop id in CouponManager at read
				// time.
				if (coupon.getBrand() == null) {
					coupon.setBrand(CouponManager.getInstance().getBrand(coupon.getShopId()));
				}
				list.add(coupon);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private void publish() {
		// Rebuilds the full list on every call, so the cost of each write grows with the number of
		// favourites.
		CouponManager.getInstance().putCoupons(BRAND_ID, getCoupons());
	}

	/** The database is shared with the other stores, so it stays open. */
	public void close() {
	}
}
