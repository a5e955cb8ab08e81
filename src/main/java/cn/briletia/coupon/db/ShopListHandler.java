/*
 * Caches one serialized SubShopList per coupon id in the shop_list table. insert stores the list
 * as a SerializeUtils string under the coupon id and replaces any earlier entry.
 * querySubShopListByCouponId reads that string and deserializes it.
 */
package cn.briletia.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.common.util.SerializeUtils;
import cn.briletia.coupon.model.SubShopList;

public class ShopListHandler extends BaseDBHandler{

	private final static String TABLE_NAME = "shop_list";

	private static final String _ID = "_id";
	private static final String _DATA = "data";
	

	private static final String CREATE_SQL = "CREATE TABLE shop_list(_id TEXT PRIMARY KEY , data TEXT )                                                                     ";
	public static DBHelper.TableInfo TABLE_INFO = new DBHelper.TableInfo(TABLE_NAME, CREATE_SQL);


	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}


	public ShopListHandler(Context context) {
		super(context);
	}

	/**
	 * A null list is ignored, so it never overwrites an existing entry.
	 */
	public void insert(SubShopList data, String couponId) {
		if (null == data) {

			return;
		}
		try {
			SQLiteDatabase db = getDatabase();
			ContentValues values = new ContentValues();
			values.put(_ID, couponId);
			values.put(_DATA, SerializeUtils.objectToStr(data));
			// CONFLICT_REPLACE on the text primary key makes a second insert for the same coupon
			// id replace the first.
			db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			if (null != e) {
				Log.w("DBHandler", e);
			}

		}
	}

	public SubShopList querySubShopListByCouponId(String couponId) {

		SQLiteDatabase db = getDatabase();
		Cursor c = null;
		SubShopList subShopList = null;
		try {
			c = db.rawQuery("select * from shop_list where _id = ?", new String[]{couponId});
			// At most one row can match the primary key.
			if (c.moveToNext()) {
				String data = c.getString(c.getColumnIndex(_DATA));
				Object o = SerializeUtils.strToObject(data);
				// Returns null when no row matches, when the stored value is not a SubShopList, or
				// when the query throws.
				if (o instanceof SubShopList) {
					subShopList = (SubShopList) o;
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return subShopList;
	}

}
