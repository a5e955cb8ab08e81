/*
 * Stores a list of plain strings, one per row, in the package_info table and reads them all back.
 * insert writes the whole list inside one transaction, and queryAllPackageInfo returns every
 * stored data value.
 */
package cn.briletia.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PackageInfoHandler extends BaseDBHandler {


	private final static String TABLE_NAME = "package_info";

	private static final String _ID = "_id";
	private static final String _DATA = "data";
	

	private static final String CREATE_SQL = "CREATE TABLE package_info(_id INTEGER AUTOINCREATEMENT PRIMARY KEY , data TEXT )                                                                     ";
	public static DBHelper.TableInfo TABLE_INFO = new DBHelper.TableInfo(TABLE_NAME, CREATE_SQL);


	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	public PackageInfoHandler(Context context) {
		super(context);
	}

	public long insert(List<String> data) {
		long id = -1;
		// Null or empty input writes nothing.
		if (data == null || data.size() == 0) {
			return id;
		}

		try {
			SQLiteDatabase db = getDatabase();
			// Wrapping the loop in one transaction commits all rows together rather than
			// committing once per string.
			db.beginTransaction();
			for (String info : data) {
				ContentValues values = new ContentValues();
				values.put(_DATA, info);
				db.insert(TABLE_NAME, null, values);
			}
			 // Marking the transaction successful before endTransaction is what makes the inserts
			 // commit; without it they roll back.
			 db.setTransactionSuccessful();
			 db.endTransaction();
		} catch (Exception e) {
			Log.w("DBHandler", e.getMessage());
		}

		return id;
	}
	
	public List<String> queryAllPackageInfo(){
		SQLiteDatabase db = getDatabase();
		List<String> packageinfo = new ArrayList<String>();
		// There is no ORDER BY, so rows come back in whatever order SQLite returns them. An empty
		// table gives an empty list, and the method never returns null.
		String sql = "select * from " + TABLE_NAME;
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				String data = c.getString(c.getColumnIndex(_DATA));
				packageinfo.add(data);
			}
	
	} catch (Exception e) {
		// return whatever was read so far
	} finally {
		if (null != c) {
			c.close();
		}
	}
	return packageinfo;
}

}
