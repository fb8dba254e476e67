/*
 * Keeps app settings as JSON strings in a one-table SQLite database keyed by name, with a typed
 * in-memory cache in front. Each key is registered in storeFields with the class Gson parses it
 * into. init loads every registered key into dataMap; the typed getters read only that cache, and
 * saves update the cache and write the row through. The singleton and the nested SQLiteOpenHelper
 * live for the process, but appContext exists only between init and destroy, so database access
 * outside that window throws.
 */
package com.belvavel.program.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingStore {
    private static final String DATABASE_NAME = "main.v1.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "setting";
    private static final String KEY_COLUMN = "key";
    private static final String VALUE_COLUMN = "value";
    /**
     * The key is the primary key, so each setting has at most one row; updated_time holds the last
     * write in epoch milliseconds.
     */
    private static final String SETTING_TABLE_CREATE =
            String.format("CREATE TABLE IF not exists `%s` (`%s` varchar(128) not null PRIMARY KEY, `%s` TEXT NOT NULL, updated_time BIGINT not null)",
                    TABLE_NAME, KEY_COLUMN, VALUE_COLUMN);
    private static Context appContext = null;
    private static final int SLEEP_TIME_MS = 30;

    private boolean inited = false;
    /**
     * Registry of persisted keys: a key absent here is neither loaded by getAll nor returned by
     * getSetting.
     */
    private static Map<String, Class<?>> storeFields = new HashMap<>();
    /**
     * ConcurrentHashMap rejects null values, so saving null throws a NullPointerException instead
     * of caching it.
     */
    private Map<String, Object> dataMap = new ConcurrentHashMap<>();
    private static final String SCAccept_KEY = "scAcceptState";

    static {
        storeFields.put(SCAccept_KEY, SCAcceptStat.class);
    }

    private static final SettingStore instance = new SettingStore();
    protected SettingStore() {}

    public static SettingStore getInstance() {
        return instance;
    }

    public void init(Activity context) {
        appContext = context.getApplicationContext();
        // Clearing before the reload drops values cached by an earlier init, so the cache matches
        // the database.
        dataMap.clear();
        getAll();
        inited = true;
    }

    public void destroy() {
        // Only the connection closes; the DatabaseSupplier singleton stays and reopens on the next
        // get.
        getSupplier().closeDatabase();
        appContext = null;
        inited = false;
    }

    private void getAll() {
        for(Map.Entry<String, Class<?>> en:SettingStore.storeFields.entrySet()) {
            String value = getByKey(en.getKey());
            if (value != null) {
                // A stored string that fails to parse throws out of init, since only the query in
                // getByKey is guarded.
                Object object = new Gson().fromJson(value, en.getValue());
                dataMap.put(en.getKey(), object);
            }
        }
    }



    public SCAcceptStat getSCAcceptState() {
        return (SCAcceptStat)getSetting(SCAccept_KEY);
    }

    public void saveSCAcceptState(SCAcceptStat s) {
        saveSetting(SCAccept_KEY, s);
    }


    private Object getSetting(String key) {
        Class<?> valueClass = SettingStore.storeFields.get(key);
        if (valueClass == null) {
            return null;
        }
        // Null means the key is unregistered or was never loaded or saved.
        return !dataMap.containsKey(key) ? null : dataMap.get(key);

    }

    private void saveSetting(String key, Object value) {
        dataMap.put(key, value);
        store(key, new Gson().toJson(value));
    }

    private void store(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_COLUMN, key);
            values.put(VALUE_COLUMN, value);
            values.put("updated_time", System.currentTimeMillis());
            // CONFLICT_REPLACE makes the insert an upsert: a second save of the same key replaces
            // its row.
            getSupplier().get().insertWithOnConflict(
                    TABLE_NAME,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e("Storage", "store error", e);
        }
    }

    private String getByKey(String key) {
        String v = null;
        try {
            SQLiteDatabase db = getSupplier().get();
            String[] projection = {
                    VALUE_COLUMN
            };

            String selection = String.format("`%s`=?", KEY_COLUMN);
            String[] selectionArgs = {key};
            try (Cursor cursor = db.query(
                    TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            )) {
                // Only the first row is read; the primary key allows no more. Query errors are
                // logged and returned as null, the same as a missing row.
                if (cursor.moveToFirst()) {
                    v = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("Storage", "getByKey error", e);
        }
        return v;
    }


    private DatabaseSupplier getSupplier() {
        if (appContext == null) {
            throw new IllegalArgumentException("Storage not initialized yet, need to call Storage.init(context) in Application.");
        } else {
            return DatabaseSupplier.getInstance(appContext);
        }
    }

    private static class DatabaseSupplier extends SQLiteOpenHelper {
        private static DatabaseSupplier mInstance;
        private SQLiteDatabase mDb;
        private Context mContext;
        /**
         * 600 MiB (629,145,600 bytes), applied to each connection that ensureDatabase opens.
         */
        private long mMaximumDatabaseSize = 600*1024*1024L;

        DatabaseSupplier(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        /**
         * Double-checked creation keeps one helper per process. It holds the first context passed
         * and returns null if called with null before one exists.
         */
        public static DatabaseSupplier getInstance(Context context) {
            if (mInstance == null) {
                synchronized (DatabaseSupplier.class) {
                    if (mInstance == null && context != null) {
                        mInstance = new DatabaseSupplier(context.getApplicationContext());
                    }
                }
            }
            return mInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SETTING_TABLE_CREATE);
        }

        /**
         * With DATABASE_VERSION at 1 this cannot run; raising the version would call it and leave
         * the existing table unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}


        private synchronized void ensureDatabase() {
            if (mDb != null && mDb.isOpen()) {
                return;
            }

            SQLiteException exception = null;

            // Two attempts. For example, the first getWritableDatabase throws and the loop sleeps
            // 30 ms. The second pass then deletes the database file and opens a fresh one, whose
            // onCreate builds an empty table, losing all stored settings.
            for (int tries = 0; tries < 2; tries++) {
                try {
                    if (tries > 0) {
                        deleteDatabase();
                    }

                    mDb = getWritableDatabase();
                    break;
                } catch (SQLiteException e) {
                    exception = e;
                    try {
                        Thread.sleep(SLEEP_TIME_MS);
                    } catch (InterruptedException interruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // If both attempts failed, the last SQLiteException reaches the caller.
            if (mDb == null && exception != null) {
                throw exception;
            }

            if (mDb != null) {
                mDb.setMaximumSize(mMaximumDatabaseSize);
            }
        }

        private synchronized void clearAndCloseDatabase() throws RuntimeException {
        }

        public synchronized int clear() {
            return 0;
        }

        private synchronized boolean deleteDatabase() {
            closeDatabase();
            // The connection is closed before the file is removed.
            return mContext.deleteDatabase(DATABASE_NAME);
        }

        private synchronized void closeDatabase() {
            // Nulling mDb makes the next get reopen through ensureDatabase.
            if (mDb != null && mDb.isOpen()) {
                mDb.close();
                mDb = null;
            }
        }

        /**
         * Get an instance of SQLiteDatabase connection.
         *
         * @return An instance of SQLiteDatabase.
         */
        public synchronized SQLiteDatabase get() {
            ensureDatabase();
            return mDb;
        }
    }
}
