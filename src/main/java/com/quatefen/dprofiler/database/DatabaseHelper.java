/*
 * Process-wide single helper for the log database, built lazily under the class lock. It is built
 * from the application context, so a passed-in activity is not kept alive.
 */
package com.quatefen.dprofiler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * ログデータベース (com_quatefen_dprofiler_log.db) のヘルパー.
 */
final class DatabaseHelper extends LogDatabaseHelper {

    /**
     * Schema version handed to the base helper.
     */
    private static final int VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, VERSION);
    }

    static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
