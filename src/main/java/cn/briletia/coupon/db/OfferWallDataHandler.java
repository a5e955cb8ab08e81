/*
 * Keeps a single profile row, _id 1, whose four text columns each hold one serialized object: user
 * info, basic config, news feed and money. updateAll writes all four at once, inserting the row
 * when getCount() reports none and otherwise calling the four per-column update methods. Each
 * update method chooses between an UPDATE of its own column and an INSERT that creates row 1 with
 * only that column, and it stamps the last update time. The getters read one column of row 1
 * through getColContent and keep the result only when it deserializes to the expected type.
 */
package cn.briletia.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.briletia.common.util.NTPTime;
import cn.briletia.common.util.SerializeUtils;
import cn.briletia.coupon.model.BasicConfig;
import cn.briletia.coupon.model.NewsFeed;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.model.UserMoney;

public class OfferWallDataHandler extends BaseDBHandler {
    public static final String TAG = "ProfileHandler";

    private static final String SIGNIN = "signin";
    private static final String BASIC = "basic";
    private static final String NEWS = "news";
    private static final String MONEY = "money";
    private static final String _ID = "_id";
    public static final String TABLE_NAME = "profile";
    private static final String _LAST_UPDATE_TIME = "_last_update_time";

    /**
     * Every write shown here uses _id 1, so the table is used as one record.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
            + " (" + _ID + " INTEGER PRIMARY KEY, "
            + _LAST_UPDATE_TIME + " LONG  ,"
            + SIGNIN + " TEXT, "
            + BASIC + " TEXT, "
            + MONEY + " TEXT, "
            + NEWS + " TEXT )"
            + "                                                                     ";
    public static DBHelper.TableInfo TABLE_INFO = new DBHelper.TableInfo(TABLE_NAME, CREATE_SQL);

    public OfferWallDataHandler(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public void updateAll(UserInfo info, BasicConfig basicConfig, NewsFeed news, UserMoney money) {
        try {
            // With a row present, each part goes through its own update method, and those skip
            // null arguments, so a null part keeps its stored value instead of being cleared.
            if (getCount() != 0) {
                updateSign(info);
                updateNews(news);
                updateBasic(basicConfig);
                updateMoney(money);
            } else {
                ContentValues values = new ContentValues();
                values.put(_ID, 1);
                values.put(SIGNIN, SerializeUtils.objectToStr(info));
                values.put(BASIC, SerializeUtils.objectToStr(basicConfig));
                values.put(NEWS, SerializeUtils.objectToStr(news));
                values.put(MONEY, SerializeUtils.objectToStr(money));
                // The first insert takes its time from System.currentTimeMillis, while later
                // column updates use NTPTime.currentTimeMillis.
                values.put(_LAST_UPDATE_TIME, System.currentTimeMillis());
                getDatabase().insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSign(UserInfo info) {
        if (info == null) return;
        try {
            String sql = " update " + TABLE_NAME + " set "
                    + SIGNIN + " = ? , "
                    + _LAST_UPDATE_TIME + " =? "
                    + " where " + _ID + " = ?";
            // Both statements bind the serialized value, the time and the id 1 in that order, so
            // one argument array serves either branch. When the row is created here, the other
            // three data columns start as NULL.
            if (getCount() == 0) {
                sql = " insert into " + TABLE_NAME + " ( "
                        + SIGNIN + "  , "
                        + _LAST_UPDATE_TIME + "  , "
                        + _ID + " ) "
                        + " values (?,?,?)";
            }

            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.execSQL(sql, new Object[]{SerializeUtils.objectToStr(info), NTPTime.currentTimeMillis(), 1});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBasic(BasicConfig basicConfig) {
        if (basicConfig == null) return;
        try {
            String sql = " update " + TABLE_NAME + " set "
                    + BASIC + " = ? , "
                    + _LAST_UPDATE_TIME + " =? "
                    + " where " + _ID + " = ?";
            // Same update-or-insert choice as in updateSign, applied to the basic config column.
            if (getCount() == 0) {
                sql = " insert into " + TABLE_NAME + " ( "
                        + BASIC + "  , "
                        + _LAST_UPDATE_TIME + "  , "
                        + _ID + " ) "
                        + " values (?,?,?)";
            }

            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.execSQL(sql, new Object[]{SerializeUtils.objectToStr(basicConfig), NTPTime.currentTimeMillis(), 1});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateNews(NewsFeed news) {
        if (news == null) return;
        try {
            String sql = " update " + TABLE_NAME + " set "
                    + NEWS + " = ? , "
                    + _LAST_UPDATE_TIME + " =? "
                    + " where " + _ID + " = ?";
            // Same update-or-insert choice, applied to the news column.
            if (getCount() == 0) {
                sql = " insert into " + TABLE_NAME + " ( "
                        + NEWS + "  , "
                        + _LAST_UPDATE_TIME + "  , "
                        + _ID + " ) "
                        + " values (?,?,?)";
            }

            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.execSQL(sql, new Object[]{SerializeUtils.objectToStr(news), NTPTime.currentTimeMillis(), 1});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMoney(UserMoney money) {
        if (money == null) return;
        try {
            String sql = " update " + TABLE_NAME + " set "
                    + MONEY + " = ? , "
                    + _LAST_UPDATE_TIME + " =? "
                    + " where " + _ID + " = ?";
            // Same update-or-insert choice, applied to the money column.
            if (getCount() == 0) {
                sql = " insert into " + TABLE_NAME + " ( "
                        + MONEY + "  , "
                        + _LAST_UPDATE_TIME + "  , "
                        + _ID + " ) "
                        + " values (?,?,?)";
            }

            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.execSQL(sql, new Object[]{SerializeUtils.objectToStr(money), NTPTime.currentTimeMillis(), 1});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getColContent(String col) {
        String result = null;
        // col is pasted into the SQL text, and the four getters pass only this class's column-name
        // constants.
        String sql = "select " + col + " from " + TABLE_NAME + " where "
                + _ID + " =  ?";
        Cursor c = null;
        try {
            SQLiteDatabase db = getDatabase();
            c = db.rawQuery(sql, new String[]{"1"});
            // Returns null when row 1 does not exist yet or the read throws; the error is logged
            // with the column name.
            if (c.moveToNext()) {
                result = c.getString(0);
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed In Read" + col, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public UserInfo getUserInfo() {
        String data = getColContent(SIGNIN);
        // The instanceof test turns a missing column, an unreadable value or an object of another
        // type into null.
        Object o = SerializeUtils.strToObject(data);
        if (o instanceof UserInfo)
            return (UserInfo) o;
        return null;
    }

    public BasicConfig getBasic() {
        String data = getColContent(BASIC);
        // As in getUserInfo, anything that is not a BasicConfig yields null.
        Object o = SerializeUtils.strToObject(data);
        if (o instanceof BasicConfig)
            return (BasicConfig) o;
        return null;
    }

    public NewsFeed getNews() {
        String data = getColContent(NEWS);
        // Anything that is not a NewsFeed yields null.
        Object o = SerializeUtils.strToObject(data);
        if (o instanceof NewsFeed)
            return (NewsFeed) o;
        return null;
    }

    public UserMoney getMoney() {
        String data = getColContent(MONEY);
        // Anything that is not a UserMoney yields null.
        Object o = SerializeUtils.strToObject(data);
        if (o instanceof UserMoney)
            return (UserMoney) o;
        return null;
    }
}
