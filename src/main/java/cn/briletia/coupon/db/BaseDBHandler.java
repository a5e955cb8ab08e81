/*
 * Holds the context and the DBHelper singleton for subclasses, which name their table through
 * getTableName. getCount counts that table's rows through the shared connection. close is left
 * empty because closing the connection here would affect every other handler.
 */
package cn.briletia.coupon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Base of the table handlers: all of them share the one {@link DBHelper} connection.
 */
public abstract class BaseDBHandler {
	protected Context mContext;
	protected SQLiteOpenHelper mHelper;

	public BaseDBHandler(Context context) {
		mContext = context;
		mHelper = DBHelper.getIns(context);
	}

	protected abstract String getTableName();

	/**
	 * Null by default; a subclass can override it to describe its table.
	 */
	protected DBHelper.TableInfo getTableInfo() {
		return null;
	}

	/**
	 * SQLiteOpenHelper opens the database on first use and returns the same open instance
	 * afterwards, so calling this repeatedly is cheap.
	 */
	protected SQLiteDatabase getDatabase() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * @return the number of rows of the table, 0 when it cannot be read
	 */
	public int getCount() {
		Cursor c = null;
		try {
			// Any failure, such as the table not existing yet, is logged and the method falls
			// through to 0.
			c = getDatabase().rawQuery("select count(*) from " + getTableName(), null);
			if (c.moveToNext()) {
				return c.getInt(0);
			}
		} catch (Exception e) {
			Log.w("DBHandler", "count failed", e);
		} finally {
			// The cursor is closed on every path, including the early return with the count.
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	/**
	 * The connection is shared by every handler, so it stays open.
	 */
	public void close() {
	}
}
