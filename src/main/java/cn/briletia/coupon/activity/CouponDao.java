/*
 * Keeps notices and saved coupons in one SQLite database. Each row holds the object serialized by
 * fastjson, plus a few columns used for lookup and order. One shared instance is built from the
 * application context, and open and getInstance return that same object. Queries open the database
 * lazily through SQLiteOpenHelper and close each cursor before returning.
 */
package cn.briletia.coupon.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.briletia.api.model.Coupon;
import cn.briletia.api.model.Notice;
import cn.briletia.api.model.NoticeMessage;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' local store: the notices (with their read state) and the saved coupons. Rows
 * keep the object as JSON.
 */
public class CouponDao extends SQLiteOpenHelper {
	private static CouponDao instance;

	public CouponDao(Context context) {
		super(context.getApplicationContext(), "coupon_dao.db", null, 1);
	}

	/**
	 * Synchronized, so two threads cannot build two helpers on the same file. Using the
	 * application context keeps the helper from holding on to an activity.
	 */
	public static synchronized CouponDao getInstance(Context context) {
		if (instance == null) {
			instance = new CouponDao(context);
		}
		return instance;
	}

	public static CouponDao open(Context context) {
		return getInstance(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// read defaults to 0, so a new notice counts as unread until setRead marks it.
		db.execSQL("CREATE TABLE notices (id INTEGER PRIMARY KEY, time TEXT, read INTEGER DEFAULT 0, data TEXT)");
		db.execSQL("CREATE TABLE coupons (id INTEGER PRIMARY KEY, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The number of saved coupons. */
	public int getCount() {
		return count("SELECT COUNT(*) FROM coupons", null);
	}

	public int getUnreadCount() {
		return count("SELECT COUNT(*) FROM notices WHERE read = ?", new String[] { "0" });
	}

	private int count(String sql, String[] args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// An empty result gives 0 instead of failing.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void addMessage(NoticeMessage message) {
		ContentValues values = new ContentValues();
		values.put("id", message.getId());
		values.put("time", message.getTime());
		values.put("data", JSON.toJSONString(message));
		// REPLACE deletes the old row with this id and inserts a new one. Because read is not in
		// the values, a notice added again becomes unread.
		getWritableDatabase().insertWithOnConflict("notices", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The notices, newest first. */
	public List getNotices() {
		// Rows are ordered by the time text, so the order is the string order of whatever time
		// format the messages carry.
		return read("SELECT data FROM notices ORDER BY time DESC", Notice.class);
	}

	public void setRead(int id, boolean read) {
		ContentValues values = new ContentValues();
		values.put("read", read ? 1 : 0);
		// When no notice has that id, no row is updated and nothing else happens.
		getWritableDatabase().update("notices", values, "id = ?", new String[] { String.valueOf(id) });
	}

	/** The saved coupons. */
	public List getCoupons() {
		return read("SELECT data FROM coupons", Coupon.class);
	}

	private List read(String sql, Class type) {
		List list = new ArrayList();
		Cursor c = getReadableDatabase().rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				// Each row's data is parsed with fastjson into the given class; a table with no
				// rows gives an empty list.
				list.add(JSON.parseObject(c.getString(0), type));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
