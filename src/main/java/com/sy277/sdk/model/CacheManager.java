/*
 * Saves and lists remembered accounts and phone numbers in a SQLite database with two tables:
 * users, keyed by username, and mobiles, keyed by mobile. Each call opens its own helper on the
 * application context of the activity stored by SY277SDK.init, runs one statement or query, and
 * closes the helper. So init must run first, and no connection stays open between calls. Saving an
 * existing key replaces the row, and both lists come back ordered by add_time, oldest first.
 */
package com.sy277.sdk.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.db.MobileBean;
import com.sy277.sdk.db.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存的账号和手机号，存于 SDK 的 SQLite 数据库
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();
    /**
     * One file name shared by every helper this class opens, so all calls see the same tables.
     */
    private static final String DB_NAME = "yqsdk_cache.db";

    public static CacheManager getInstance() {
        return instance;
    }

    public void cacheUsers(UserBean user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("password", user.getPassword());
        values.put("add_time", user.getAddTime());
        values.put("appid", user.getAppId());
        // Because of the replace, saving a known username overwrites its password, time and app id
        // and adds no duplicate row.
        replace("users", values);
    }

    public List<UserBean> getCacheUsers() {
        List<UserBean> list = new ArrayList<>();
        // try-with-resources closes the cursor first, then the helper and its database; the list
        // is filled before either closes. Sorting by add_time puts the most recently saved account
        // last, and an empty table gives an empty list.
        try (CacheDbHelper helper = new CacheDbHelper(context());
             Cursor c = helper.getReadableDatabase().query("users", null, null, null, null, null, "add_time")) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing, where getColumnIndex would
                // return -1 and fail later.
                list.add(new UserBean(c.getString(c.getColumnIndexOrThrow("username")), c.getString(c.getColumnIndexOrThrow("password")),
                        c.getLong(c.getColumnIndexOrThrow("add_time")), c.getString(c.getColumnIndexOrThrow("appid"))));
            }
        }
        return list;
    }

    public void deleteUser(String username) {
        // Matches the exact username; an unknown name deletes nothing.
        delete("users", "username", username);
    }

    public void cacheMobiles(MobileBean mobile) {
        ContentValues values = new ContentValues();
        values.put("mobile", mobile.getMobile());
        values.put("add_time", mobile.getAddTime());
        values.put("appid", mobile.getAppId());
        replace("mobiles", values);
    }

    public List<MobileBean> getCacheUserMobiles() {
        List<MobileBean> list = new ArrayList<>();
        // Same ordering and closing rules as getCacheUsers.
        try (CacheDbHelper helper = new CacheDbHelper(context());
             Cursor c = helper.getReadableDatabase().query("mobiles", null, null, null, null, null, "add_time")) {
            while (c.moveToNext()) {
                list.add(new MobileBean(c.getString(c.getColumnIndexOrThrow("mobile")),
                        c.getLong(c.getColumnIndexOrThrow("add_time")), c.getString(c.getColumnIndexOrThrow("appid"))));
            }
        }
        return list;
    }

    public void deleteUserMobile(String mobile) {
        delete("mobiles", "mobile", mobile);
    }

    private void replace(String table, ContentValues values) {
        try (CacheDbHelper helper = new CacheDbHelper(context())) {
            // CONFLICT_REPLACE deletes any row with the same primary key and then inserts the new
            // values.
            helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private void delete(String table, String keyColumn, String key) {
        try (CacheDbHelper helper = new CacheDbHelper(context())) {
            // The key is bound as a ? argument, not pasted into the SQL, so its characters are
            // matched as plain text.
            helper.getWritableDatabase().delete(table, keyColumn + " = ?", new String[]{key});
        }
    }

    private Context context() {
        // Throws NullPointerException if init has not stored an activity yet.
        return SY277SDK.getInstance().sdkActivity.getApplicationContext();
    }

    /**
     * Opened fresh on every call with version 1; onCreate runs only when the database file does
     * not exist yet.
     */
    private static class CacheDbHelper extends SQLiteOpenHelper {
        CacheDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These PRIMARY KEY columns are what make the replace in cacheUsers and cacheMobiles
            // update a row in place.
            db.execSQL("CREATE TABLE users (username TEXT PRIMARY KEY, password TEXT, add_time INTEGER, appid TEXT)");
            db.execSQL("CREATE TABLE mobiles (mobile TEXT PRIMARY KEY, add_time INTEGER, appid TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
