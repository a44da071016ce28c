/*
 * Defines the main database file and builds two tables when it is first created: settings, with
 * one row per unique key, and work_controls, holding one next_work_time per unique work_id.
 * Subclasses pass the version. onUpgrade is abstract in SQLiteOpenHelper and is not defined here,
 * so each concrete subclass must supply it.
 */
package com.quatefen.dprofiler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * メインデータベースの定義
 */
abstract class MainDatabaseHelper extends SQLiteOpenHelper implements MainSchema {
    protected MainDatabaseHelper(Context context, int version) {
        super(context, "com_quatefen_dprofiler.db", null, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("settings")
                .append(" (\n")
                .append("  ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT\n")
                .append(", ").append("key").append(" TEXT NOT NULL\n")
                .append(", ").append("type").append(" TEXT NOT NULL\n")
                .append(", ").append("value").append(" TEXT\n")
                .append(")")
                .toString());
        // The unique index allows one row per key. A second insert of the same key fails, so
        // changing a stored setting needs an update.
        db.execSQL(new StringBuilder()
                .append("CREATE UNIQUE INDEX ").append("settings").append("_uk1")
                .append(" ON ").append("settings").append(" (\n")
                .append("  ").append("key")
                .append("\n)")
                .toString()
        );

        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("work_controls")
                .append(" (\n")
                .append("  ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT\n")
                .append(", ").append("work_id").append(" INTEGER NOT NULL\n")
                .append(", ").append("next_work_time").append(" INTEGER NOT NULL\n")
                .append(")")
                .toString());
        // Allows one row per work_id. Both columns are NOT NULL, so every insert must give a
        // work_id and a next_work_time.
        db.execSQL(new StringBuilder()
                .append("CREATE UNIQUE INDEX ").append("work_controls").append("_uk1")
                .append(" ON ").append("work_controls").append(" (\n")
                .append("  ").append("work_id")
                .append("\n)")
                .toString()
        );
    }
}
