/*
 * Maps each ticket serial to the ticket id the wallet server returned, using the serialTicketId
 * table in the app database named by DBHelper.DB_NAME. getTableInfo and getTableName hand that
 * table to the BaseDBHandler base, which supplies mHelper. SWalletUtil.onSuccess creates a
 * handler, calls insert, then closes it; getTicketId reads rows back.
 */
package cn.briletia.coupon.samsungwallet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.coupon.db.BaseDBHandler;
import cn.briletia.coupon.db.DBHelper;
import cn.briletia.coupon.db.DBHelper.TableInfo;

public class SWalletHandler extends BaseDBHandler{

	public static final String TAG = "SWalletHandler";
	public static final String TABLE_NAME = "serialTicketId";
	/**
	 * The table has no key or unique constraint, so the same serial can be stored more than once.
	 */
	public static final String CREATE_SQL = "CREATE TABLE serialTicketId ( serial TEXT, ticketId TEXT ); \t\t\t                                                           ";
	public static TableInfo TABLE_INFO = new TableInfo(DBHelper.DB_NAME, TABLE_NAME, CREATE_SQL);
	
	public SWalletHandler(Context context) {
		super(context);
	}

	@Override
	protected TableInfo getTableInfo() {
		return TABLE_INFO;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	public String getTicketId(String serial) {
		String ticketId = null;
		Cursor cursor = null;
		try {
			cursor = mHelper
					.getReadableDatabase()
					.rawQuery(
							"select ticketId from serialTicketId where serial =  ?",
							new String[] { serial });
			// Only the first row is read. The query has no ORDER BY, so with duplicate serials it
			// does not fix which id comes back; no match or any exception gives null.
			if (cursor.moveToNext()) {
				ticketId = cursor.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ticketId;
	}
	
	public boolean insert(String serial, String ticketId) {
		// getWritableDatabase runs outside the try, so a failure to open the database reaches the
		// caller instead of returning false.
		SQLiteDatabase db = mHelper.getWritableDatabase(); 
		try {
			ContentValues values = new ContentValues(); 
			values.put("serial", serial); 
			values.put("ticketId", ticketId); 
			// Any error is only logged; true means the row was stored.
			return db.insert(getTableName(), null, values) != -1;
		}catch(Exception e) {
			Log.e(TAG, "", e);			
		}
		
		return false;
	}
	
}
