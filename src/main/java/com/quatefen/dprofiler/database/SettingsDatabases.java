/*
 * Process-wide single helper for the settings database, built lazily under the class lock from the
 * application context, so concurrent first callers share one instance and no activity is kept
 * alive.
 */
package com.quatefen.dprofiler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 設定データベース (com_quatefen_dprofiler.db: settings, work_controls) のヘルパー.
 */
final class SettingsDatabases extends MainDatabaseHelper {

    private static final int VERSION = 1;

    private static SettingsDatabases instance;

    private SettingsDatabases(Context context) {
        super(context, VERSION);
    }

    static synchronized SettingsDatabases getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDatabases(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
