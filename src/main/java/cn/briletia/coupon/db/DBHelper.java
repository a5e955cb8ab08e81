/*
 * A singleton SQLiteOpenHelper for the coupon database. Every table comes from the TableInfo list
 * that tables() gathers from the handlers. On creation each table's SQL runs in list order; on a
 * version change every listed table is dropped and created again.
 */
package cn.briletia.coupon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.briletia.coupon.samsungwallet.SWalletHandler;

/**
 * The app database "coupon": one shared connection for every handler; onCreate makes every
 * handler's table.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "coupon";
	/**
	 * Raising this number runs onUpgrade, which drops every listed table and loses its rows.
	 */
	private static final int DB_VERSION = 1;

	private static DBHelper mIns;

	/**
	 * Built from the application context so that the single instance never holds on to an
	 * activity.
	 */
	public static synchronized DBHelper getIns(Context context) {
		if (mIns == null) {
			mIns = new DBHelper(context.getApplicationContext());
		}
		return mIns;
	}

	/**
	 * A table left out of this list is neither created by onCreate nor dropped by onUpgrade.
	 */
	private static TableInfo[] tables() {
		return new TableInfo[] { CouponHandler.TABLE_INFO,
				SortCouponHandler.TABLE_INFO, ShopListHandler.TABLE_INFO,
				MessageHandler.TABLE_INFO, OfferWallDataHandler.TABLE_INFO,
				RecordsHandler.TABLE_INFO, PackageInfoHandler.TABLE_INFO,
				SWalletHandler.TABLE_INFO };
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (TableInfo table : tables()) {
			db.execSQL(table.createSql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the tables in the list are dropped; IF EXISTS keeps the drop from failing on a
		// table that was never created.
		for (TableInfo table : tables()) {
			db.execSQL("DROP TABLE IF EXISTS " + table.tableName);
		}
		onCreate(db);
	}

	/**
	 * A table of the app database and the SQL that creates it.
	 */
	public static class TableInfo {
		public final String dbName;
		public final String tableName;
		public final String createSql;

		/**
		 * Uses DB_NAME as the database name.
		 */
		public TableInfo(String tableName, String createSql) {
			this(DB_NAME, tableName, createSql);
		}

		public TableInfo(String dbName, String tableName, String createSql) {
			this.dbName = dbName;
			this.tableName = tableName;
			this.createSql = createSql;
		}
	}
}
