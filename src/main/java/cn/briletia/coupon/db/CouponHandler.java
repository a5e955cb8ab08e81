/*
 * Caches one serialized CouponList per shop in the coupon_info table, keyed by the shop id. insert
 * stores the list as a string built by SerializeUtils and replaces any earlier row for the same
 * id. queryCouponListByShopId reads that string back and turns it into an object again.
 */
package cn.briletia.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.common.util.SerializeUtils;
import cn.briletia.coupon.model.CouponList;

public class CouponHandler extends BaseDBHandler{

	private final static String TABLE_NAME = "coupon_info";

	private static final String _ID = "_id";
	private static final String _DATA = "data";


	private static final String CREATE_SQL = "CREATE TABLE coupon_info(_id TEXT PRIMARY KEY , data TEXT )                                                                     ";
	public static DBHelper.TableInfo TABLE_INFO = new DBHelper.TableInfo(TABLE_NAME, CREATE_SQL);

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}


	public CouponHandler(Context context) {
		super(context);
	}

	public void insert(CouponList data,String shopId) {
		// A null list returns early, so it never overwrites a stored entry.
		if (null == data) {
			return;
		}
		try {
			SQLiteDatabase db = getDatabase();
			ContentValues values = new ContentValues();
			values.put(_ID, shopId);
			values.put(_DATA, SerializeUtils.objectToStr(data));
			// CONFLICT_REPLACE swaps out an existing row with the same shop id, so a second insert
			// for a shop overwrites it rather than failing.
			db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Log.w("DBHandler", e);
		}
	}

	public CouponList queryCouponListByShopId(String shopId) {

		SQLiteDatabase db = getDatabase();
		Cursor c = null;
		CouponList couponList = null;
		try {
			c = db.rawQuery("select * from coupon_info where _id = ?", new String[]{shopId});
			// _id is the primary key, so at most one row can match and only the first is read.
			if (c.moveToNext()) {
				String data = c.getString(c.getColumnIndex(_DATA));
				Object o = SerializeUtils.strToObject(data);
				// A stored value that does not deserialize to a CouponList leaves couponList null,
				// the same result as a shop with no row.
				if (o instanceof CouponList) {
					couponList = (CouponList) o;
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return couponList;
	}



}
