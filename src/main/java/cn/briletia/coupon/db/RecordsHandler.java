/*
 * Keeps one serialized RecordDetailList in row 1 of the records table. update overwrites that row
 * on each call, and getDetailsList reads it back and deserializes it.
 */
package cn.briletia.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.common.util.SerializeUtils;
import cn.briletia.coupon.model.RecordDetailList;

public class RecordsHandler extends BaseDBHandler {
	
	private static final String TAG = "RecordsHandler";
	private static final String _ID = "_id";
	private static final String _LAST_UPDATE_TIME = "_last_update_time";
	private static final String DATA = "data";
	private static final String TABLE_NAME = "records";
	
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + _ID + " INTEGER PRIMARY KEY, "
			+ _LAST_UPDATE_TIME + " LONG,"
			+ DATA + " TEXT )"
			+ "                                                                     ";
	public static DBHelper.TableInfo TABLE_INFO = new DBHelper.TableInfo(TABLE_NAME, CREATE_SQL);

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	public void update(RecordDetailList list) {
		try {
			ContentValues values = new ContentValues();
			// The text "1" is stored in the INTEGER PRIMARY KEY column as the integer 1 and still
			// matches the "1" bound in getDetailsList. CONFLICT_REPLACE replaces the previous row,
			// so repeated calls keep a single row.
			values.put(_ID, "1");
			values.put(DATA, SerializeUtils.objectToStr(list));
			getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public RecordDetailList getDetailsList(){
		String result = null;
		String sql = "select " + DATA + " from " + TABLE_NAME + " where "
				+ _ID + " =  ?";
		Cursor c = null;
		try {
			SQLiteDatabase db = getDatabase();
			c = db.rawQuery(sql, new String[]{"1"});
			if (c.moveToNext()) {
				result = c.getString(0);
			}
			
			// Returns null when no row exists, when deserializing gives another type, or when
			// anything in the read throws, which is also logged.
			Object o = SerializeUtils.strToObject(result);
			if(o instanceof RecordDetailList)
			    return (RecordDetailList)o;
		} catch (Exception e) {
			Log.e(TAG, "Failed In Read" + DATA, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	
	
	
	public RecordsHandler(Context context) {
		super(context);
	}

}
