/*
 * Caches one serialized SortShopList per sort id in the sort_coupon_info table. insert serializes
 * the list with SerializeUtils and stores it under the sort id, replacing any earlier entry.
 * querySortCouponListBySortId reads it back and deserializes it.
 */
package cn.briletia.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.common.util.SerializeUtils;
import cn.briletia.coupon.model.SortShopList;

public class SortCouponHandler extends BaseDBHandler {


	private final static String TABLE_NAME = "sort_coupon_info";

	private static final String _ID = "_id";
	private static final String _DATA = "data";


	private static final String CREATE_SQL = "CREATE TABLE sort_coupon_info(_id TEXT PRIMARY KEY , data TEXT )                                                                     ";
	public static DBHelper.TableInfo TABLE_INFO = new DBHelper.TableInfo(TABLE_NAME, CREATE_SQL);

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}


	public SortCouponHandler(Context context) {
		super(context);
	}

	public void insert( SortShopList data,String sortId) {
		// A null list returns early and leaves any stored entry untouched.
		if (null == data) {
			return;
		}
		try {
			SQLiteDatabase db = getDatabase();
			ContentValues values = new ContentValues();
			values.put(_ID, sortId);
			values.put(_DATA, SerializeUtils.objectToStr(data));
			// CONFLICT_REPLACE lets a later insert with the same sort id overwrite the row instead
			// of failing.
			db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Log.w("DBHandler", e);
		}
	}

	public SortShopList querySortCouponListBySortId(String sortId) {

		SQLiteDatabase db = getDatabase();
		Cursor c = null;
		SortShopList sortShopList = null;
		try {
			c = db.rawQuery("select * from sort_coupon_info where _id = ?", new String[]{sortId});
			// _id is the primary key, so at most one row matches. A missing row, a failed query or
			// a value of another type all give null.
			if (c.moveToNext()) {
				String data = c.getString(c.getColumnIndex(_DATA));
				Object o = SerializeUtils.strToObject(data);
				if (o instanceof SortShopList) {
					sortShopList = (SortShopList) o;
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return sortShopList;
	}

}
