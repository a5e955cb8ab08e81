/*
 * Keeps each account's purchased coupons in one SQLite table. saveCoupons replaces an account's
 * rows with the server's latest list, and getCoupons reads them back in id order, filtered by
 * status. Each record is stored whole as JSON, and its status is copied to its own column so the
 * filter can read it without parsing the record.
 */
package cn.briletia.coupon.activity.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.briletia.api.model.CouponStatus;
import cn.briletia.coupon.model.MCouponRecord;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The purchased coupons of each account as the server last sent them. */
public class CouponDb extends SQLiteOpenHelper {

    public CouponDb(Context context) {
        super(context, "purchased.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or index: the rows of all accounts share the table and are told apart only by
        // account.
        db.execSQL("CREATE TABLE purchased (account TEXT, id INTEGER, status TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the account's coupons. */
    public void saveCoupons(String account, List<MCouponRecord> list) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts share one transaction, so an exception midway rolls
        // everything back and the account keeps its previous list.
        db.beginTransaction();
        try {
            db.delete("purchased", "account = ?", new String[] { account });
            for (MCouponRecord r : list) {
                ContentValues v = new ContentValues();
                v.put("account", account);
                v.put("id", r.id);
                // Stored as the enum name, which getCoupons turns back into a CouponStatus with
                // valueOf.
                v.put("status", r.getStatus().name());
                v.put("data", JSON.toJSONString(r));
                db.insert("purchased", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<MCouponRecord> getCoupons(String account, CouponStatus[] statuses) {
        List<MCouponRecord> list = new ArrayList<MCouponRecord>();
        Cursor c = getReadableDatabase().rawQuery("SELECT status, data FROM purchased WHERE account = ? ORDER BY id",
                new String[] { account });
        try {
            while (c.moveToNext()) {
                // The status filter runs in Java; a stored name that CouponStatus no longer has
                // makes valueOf throw, and an empty statuses array gives an empty list.
                if (Arrays.asList(statuses).contains(CouponStatus.valueOf(c.getString(0)))) {
                    list.add(JSON.parseObject(c.getString(1), MCouponRecord.class));
                }
            }
        } finally {
            c.close();
        }
        return list;
    }
}
