/*
 * Stores pushed messages locally in the message table, one row per message id, with the message
 * serialized into data plus a deleted flag and an unread flag. insertBatch adds only ids that
 * queryById cannot already find, marking each new row unread and not deleted. updateUnreadById and
 * removeMessageById then change those flags in place. Deletion is soft: queryAll and
 * getUnreadCount skip rows whose deleted flag is 1, while queryById and isUnread still see them.
 * makeMessage is the shared step that turns a cursor row back into a Message.
 */
package cn.briletia.coupon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.briletia.common.util.SerializeUtils;
import cn.briletia.coupon.model.MessageList;
import cn.briletia.coupon.model.MessageList.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 嗖一下消息框，本地存储。
 */
@SuppressWarnings("unused")
public class MessageHandler extends BaseDBHandler {
    public final static String TABLE_NAME = "message";
    private static final String _ID = "_id";
    private static final String _DATA = "data";
    private static final String _DELETED = "deleted";
    private static final String _UNREAD = "unread";

    /**
     * _id holds the message's own id from getMsg_id, so insert order does not decide it.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + _ID + " LONG PRIMARY KEY, " + _DATA + " TEXT, " +
            _DELETED + " INTEGER, " + _UNREAD + " SHORT "
            + ")                                                                     ";
    public static DBHelper.TableInfo TABLE_INFO = new DBHelper.TableInfo(TABLE_NAME, CREATE_SQL);

    public MessageHandler(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the largest stored message id, deleted rows included, since the query has no filter.
     */
    public long getMaxId() {
        String sql = "select max(_id) from " + TABLE_NAME;
        long result = 0;
        SQLiteStatement statement = getDatabase().compileStatement(sql);
        try {
            result = statement.simpleQueryForLong();
            statement.close();
        } catch (Exception e) {
            // empty table or query failure: fall back to 0
        }

        return result;
    }

    public List<Message> queryAll() {

        SQLiteDatabase db = getDatabase();

        // Rows marked deleted are skipped and the highest id comes first, so stored ids 3, 7 and 5
        // come back as 7, 5, 3.
        String sql = "select * from "
                + TABLE_NAME
                + " "
                + "where deleted =0  "
                + " order by _id desc ";

        List<Message> messages = new ArrayList<Message>();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            if (c == null) {
                return null;
            }
            while (c.moveToNext()) {
                Message message = makeMessage(c);
                // A row whose data does not turn back into a Message is dropped instead of adding
                // null to the list.
                if (message != null) {
                    messages.add(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return messages;
    }

    public Message queryById(long id) {
        try {
            SQLiteDatabase db = getDatabase();
            // Deleted rows are not filtered here, so a soft-deleted message is still found, and
            // insertBatch therefore does not add it again.
            String sql = "select * from "
                    + TABLE_NAME
                    + " "
                    + "where _id = ? "
                    + " order by _id desc ";

            Cursor c = db.rawQuery(sql, new String[]{"" + id});

            try {
                if (c != null && c.moveToNext()) {
                    return makeMessage(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateUnreadById(long id, boolean unread) {
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "update " + TABLE_NAME + " set "
                    + _UNREAD + " = ? where " + _ID + " = ? ";
            // true is stored as 1 and false as 0, the values that isUnread and getUnreadCount test
            // for.
            db.execSQL(sql, new Object[]{!unread ? 0 : 1, id});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeMessageById(long id) {
        try {
            SQLiteDatabase db = getDatabase();
            // Only the flag changes; the row and its data stay, so the id keeps blocking a
            // re-insert in insertBatch.
            String sql = "update " + TABLE_NAME + " set  " +
                    _DELETED + " = 1 where " + _ID + " = ?";
            db.execSQL(sql, new Object[]{id});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can decode any cursor that has a data column; it returns null for a null
     * cursor, a value that does not deserialize to a Message, or any exception.
     */
    public static Message makeMessage(Cursor c) {
        if (c == null) {
            return null;
        }
        try {
            String data = c.getString(c.getColumnIndex(_DATA));
            Object o = SerializeUtils.strToObject(data);
            if (o instanceof Message) {
                return (Message) o;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isUnread(long id) {
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select * from "
                    + TABLE_NAME
                    + " "
                    + "where _id = ? "
                    + " order by _id desc ";

            Cursor c = db.rawQuery(sql, new String[]{"" + id});

            try {
                // A missing row or a failed query falls through to true; only a stored unread
                // value of 0 gives false. After updateUnreadById(id, false) this returns false,
                // while an id that was never inserted returns true.
                if (c != null && c.moveToNext()) {
                    if (c.getShort(c.getColumnIndex(_UNREAD)) == 0) {//0=>read
                        return false;
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public int getUnreadCount() {
        try {
            // Counts rows that are still unread and not deleted; the long from simpleQueryForLong
            // is narrowed to int.
            String sql = "select count(*) from " + TABLE_NAME + " " + "where " + _UNREAD + " = 1 and deleted =0 ";

            SQLiteStatement statement = getDatabase().compileStatement(sql);
            long count = statement.simpleQueryForLong();
            statement.close();
            return (int) count;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns -1 for null or empty input or when an exception is thrown, otherwise the number of
     * messages it tried to add; five messages of which two are already stored give 3.
     */
    public long insertBatch(MessageList messages) {
        long count = -1;
        if (messages == null || messages.isEmpty()) {
            return count;
        }

        try {
            List<Message> newMessages = new ArrayList<Message>();
            // The duplicate check runs before the transaction opens, with one lookup per message.
            for (Message message : messages) {
                if (queryById(message.getMsg_id()) == null) {
                    newMessages.add(message);
                }
            }

            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            for (Message message : newMessages) {
                ContentValues values = new ContentValues();
                values.put(_ID, message.getMsg_id());
                // New messages start unread and not deleted.
                values.put(_UNREAD, 1);
                values.put(_DELETED, 0);
                values.put(_DATA, SerializeUtils.objectToStr(message));
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            count = newMessages.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
