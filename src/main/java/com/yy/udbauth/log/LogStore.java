/*
 * Persists encrypted log payloads in one SQLite table until they are uploaded. save inserts a row,
 * getRecords reads every row oldest first, delete removes one by id and markFailed raises its
 * attempt count. Each method is synchronized on the store, so on one instance these calls never
 * interleave.
 */
package com.yy.udbauth.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's encrypted log payloads that are waiting for upload, kept in a small database until
 * LogManager sends them.
 */
public class LogStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "udbauth_log.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "pending_log";

    public static class LogRecord {
        public long id;
        public String content;
    }

    public LogStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses a deleted row's id, so id order is insertion order; attempts
        // starts at 0 and is only written by markFailed, never read here.
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, attempts INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * With DB_VERSION at 1 this never runs; raising the version would call it and change no
     * schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized List<LogRecord> getRecords() {
        List<LogRecord> records = new ArrayList<LogRecord>();
        // Only id and content are read, ordered by id.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "content"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                LogRecord record = new LogRecord();
                record.id = cursor.getLong(0);
                record.content = cursor.getString(1);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public synchronized void delete(long id) {
        // An id with no row deletes nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void markFailed(long id) {
        // The id is bound as a parameter; an id with no row updates nothing.
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET attempts = attempts + 1 WHERE id = ?", new Object[]{id});
    }
}
