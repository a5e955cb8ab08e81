/*
 * Sends the ids of the coupons given by setCoupons to coupon_sync and applies the reply to the
 * coupons table: entries marked removed are deleted, and the others get their data column replaced
 * with the entry's JSON. getInstance hands out one task per application until that task finishes.
 */
package cn.briletia.coupon.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.activity.CouponDao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Brings the saved coupons up to date: the server gives each one as it is now, or says it is gone.
 */
public class CouponSyncTask extends CouponTask {
	private static CouponSyncTask mIns;

	/** The running or unstarted task of this application; a new one once the last has finished. */
	public static synchronized CouponSyncTask getInstance(Context context) {
		// An AsyncTask runs only once, so a finished task is replaced; a task bound to another
		// application context is replaced as well.
		if (mIns == null || mIns.getStatus() == Status.FINISHED || mIns.context != context.getApplicationContext()) {
			mIns = new CouponSyncTask(context.getApplicationContext());
		}
		return mIns;
	}

	private List mCoupons;

	private CouponSyncTask(Context context) {
		super(context);
	}

	public void setCoupons(List coupons) {
		mCoupons = coupons;
	}

	public void stopSync() {
		cancel(true);
	}

	@Override
	protected Object load() throws Exception {
		StringBuilder ids = new StringBuilder();
		// setCoupons must be called first: with no list the loop throws and the task returns -1.
		// Example: ids 4, 7 and 9 give ids=4,7,9.
		for (Object o : mCoupons) {
			ids.append(ids.length() == 0 ? "" : ",").append(((Coupon) o).getId());
		}
		JSONObject json = request("coupon_sync", "ids=" + ids);
		int result = json.getIntValue("result");
		// Cancellation is checked only once, here, before any row is written.
		if (result == 1 && !isCancelled()) {
			SQLiteDatabase db = CouponDao.getInstance(context).getWritableDatabase();
			JSONArray list = json.getJSONArray("data");
			for (int i = 0; i < list.size(); i++) {
				JSONObject c = list.getJSONObject(i);
				String[] id = { c.getString("id") };
				if (c.getBooleanValue("removed")) {
					db.delete("coupons", "id = ?", id);
				} else {
					ContentValues values = new ContentValues();
					values.put("data", c.toJSONString());
					// update changes only rows that already exist; an id that is not in the table
					// is not added.
					db.update("coupons", values, "id = ?", id);
				}
			}
		}
		return result;
	}
}
