/*
 * Wraps one SQLite file with two tables: push rows for alarm events and device rows keyed by did
 * and account. The DBHelper creates both tables the first time the database is opened. Each method
 * opens the database through the helper, so callers never hold a connection. Query methods copy
 * cursor rows into model objects and close the cursor in a finally block, even when a read throws.
 * Values are passed as bound arguments, not joined into the SQL.
 */
package com.velleno.q_100.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.PushBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: alarm pushes, and the devices, each under its account in info1 ("" for those
 * added while logged out).
 */
public class DatabaseManager {

    private static final String DB_NAME = "q100.db";
    /**
     * onCreate runs only when the file does not exist yet; the tables are never changed
     * afterwards.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_PUSH = "push";
    private static final String TABLE_DEVICE = "device";

    private final DBHelper helper;

    public DatabaseManager(Context context) {
        // The application context keeps the helper from holding on to a short-lived Activity.
        helper = new DBHelper(context.getApplicationContext());
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_PUSH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, channel TEXT,"
                    + " time TEXT, readed TEXT, event TEXT, url TEXT, channelName TEXT, info TEXT)");
            // No column is unique, so adding the same did twice under one account makes two rows,
            // and update and delete then touch both.
            db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nickname TEXT, did TEXT,"
                    + " info1 TEXT, info2 TEXT, username TEXT, password TEXT, type INTEGER, flag INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---------------------------------------------------------------- push

    /**
     * @return the new row's id
     */
    public long addPushData(String did, String channel, String time, String readed, String event, String url,
                            String channelName, String info) {
        ContentValues values = new ContentValues();
        values.put("did", did);
        values.put("channel", channel);
        values.put("time", time);
        values.put("readed", readed);
        values.put("event", event);
        values.put("url", url);
        values.put("channelName", channelName);
        values.put("info", info);
        SQLiteDatabase db = helper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        return db.insert(TABLE_PUSH, null, values);
    }

    public List<PushBean> getAllPushData() {
        return queryPush(null, null, "_id ASC");
    }

    /**
     * @return the number of unread pushes of the device
     */
    public int getUnreadPushByDid(String did) {
        // Counts the rows of this did whose readed column is exactly "1"; any other value, null
        // included, is not counted.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE_PUSH + " WHERE did = ? AND readed = ?", new String[]{did, "1"});
        try {
            // COUNT(*) always yields one row; the 0 only covers a cursor with none.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * @param afterId 0 for all pushes of the device, oldest first; else only those newer than that
     *                row, newest first
     */
    public List<PushBean> getPushDataByDid(String did, long afterId) {
        if (afterId == 0) {
            return queryPush("did = ?", new String[]{did}, "_id ASC");
        }
        // Both values are bound as text; the INTEGER affinity of _id turns "5" into 5, so the
        // comparison is numeric.
        return queryPush("did = ? AND _id > ?", new String[]{did, String.valueOf(afterId)}, "_id DESC");
    }

    public void updatePushDataReaded(String readed, String dbid) {
        ContentValues values = new ContentValues();
        values.put("readed", readed);
        // dbid is the text form of _id, as queryPush puts it in PushBean.DBID.
        helper.getWritableDatabase().update(TABLE_PUSH, values, "_id = ?", new String[]{dbid});
    }

    public void updateAllPushDataReaded(String readed, String did) {
        ContentValues values = new ContentValues();
        values.put("readed", readed);
        helper.getWritableDatabase().update(TABLE_PUSH, values, "did = ?", new String[]{did});
    }

    /**
     * Deletes the device's pushes with ids from dbidFrom to dbidTo.
     */
    public void removePushData(String did, String dbidFrom, String dbidTo) {
        // Both bounds are inclusive: with "3" and "7", ids 3 to 7 of that did go, and rows of
        // other devices in that range stay.
        helper.getWritableDatabase().delete(TABLE_PUSH, "did = ? AND _id >= ? AND _id <= ?",
                new String[]{did, dbidFrom, dbidTo});
    }

    private List<PushBean> queryPush(String selection, String[] args, String order) {
        List<PushBean> list = new ArrayList<PushBean>();
        // The info column is not read, so PushBean.info stays unset on every result.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_PUSH,
                new String[]{"_id", "did", "channel", "time", "readed", "event", "url", "channelName"},
                selection, args, null, null, order);
        try {
            while (cursor.moveToNext()) {
                PushBean bean = new PushBean();
                // The id is kept as text, the form that updatePushDataReaded and removePushData
                // take back.
                bean.DBID = String.valueOf(cursor.getLong(0));
                bean.did = cursor.getString(1);
                bean.channel = cursor.getString(2);
                bean.time = cursor.getString(3);
                bean.readed = cursor.getString(4);
                bean.event = cursor.getString(5);
                bean.url = cursor.getString(6);
                bean.channelName = cursor.getString(7);
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- device

    /**
     * @return the new row's id
     */
    public long addDevice(String nickName, String did, String account, String info2, String userName, String passWord,
                          int type, int flag) {
        ContentValues values = new ContentValues();
        values.put("nickname", nickName);
        values.put("did", did);
        // The account goes into info1, the column that every device query filters on.
        values.put("info1", account);
        values.put("info2", info2);
        values.put("username", userName);
        values.put("password", passWord);
        values.put("type", type);
        values.put("flag", flag);
        return helper.getWritableDatabase().insert(TABLE_DEVICE, null, values);
    }

    /**
     * @return the devices stored under the account in the order they were added, not online
     */
    public List<DeviceInfo> getAllDevices(String account) {
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_DEVICE,
                new String[]{"_id", "nickname", "did", "username", "password", "type", "flag"},
                "info1 = ?", new String[]{account}, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(new DeviceInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), 0, cursor.getInt(5), cursor.getInt(6)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void updateDevice(String did, String account, String nickName, String userName, String passWord) {
        ContentValues values = new ContentValues();
        values.put("nickname", nickName);
        values.put("username", userName);
        values.put("password", passWord);
        // Only the row under this account changes; a copy of the same did under another account
        // keeps its values.
        helper.getWritableDatabase().update(TABLE_DEVICE, values, "did = ? AND info1 = ?", new String[]{did, account});
    }

    public void deleteDevice(String did, String account) {
        // Removes every row of this did under the account, duplicates included.
        helper.getWritableDatabase().delete(TABLE_DEVICE, "did = ? AND info1 = ?", new String[]{did, account});
    }
}
