/*
 * Defines the SQLite schema for the ad-profile database: a user attribute table, a table of
 * received ad parameters, and a results table kept one-to-one with the parameters. onCreate runs
 * its statements in order, so the results table and its unique index exist before the triggers
 * that write to it. The two triggers keep results in step with parameters. Each inserted parameter
 * row gets a matching result row, and each deleted one loses it, so callers need no code of their
 * own for that link.
 */
package com.quatefen.dprofiler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

abstract class AdsDatabaseHelper extends SQLiteOpenHelper implements Columns {

    protected AdsDatabaseHelper(Context context) {
        // Opens com_quatefen_dprofiler_ads.db with the default cursor factory at schema version 2.
        // SQLiteOpenHelper compares this number with the stored one to decide whether onCreate
        // runs.
        super(context, "com_quatefen_dprofiler_ads.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The timestamp defaults are strftime('%s','now') * 1000, which is epoch milliseconds
        // truncated to whole seconds, so an insert at 1000.7 s stores 1000000. The defaults apply
        // only on insert, so _modified_time is not refreshed by an update. is_removable defaults
        // to 1 and _sync_status to 0 when an insert omits them.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("user_attributes")
                .append("(\n")
                .append("_id")                          .append(" INTEGER PRIMARY KEY AUTOINCREMENT,\n")
                .append("is_removable")                 .append(" INTEGER NOT NULL DEFAULT ").append(1).append(",\n")
                .append("key")                          .append(" TEXT NOT NULL,\n")
                .append("value")                        .append(" TEXT,\n")
                .append("_sync_status")                 .append(" INTEGER DEFAULT ").append(0).append(",\n")
                .append("_inserted_time")               .append(" INTEGER DEFAULT (strftime('%s','now') * 1000),\n")
                .append("_modified_time")               .append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(")")
                .toString());

        // receive_time and status are NOT NULL. status and img_download_status default to 0, while
        // the other time columns may stay null until set.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("personalize_ads_params")
                .append("(\n")
                .append("_id")                          .append(" INTEGER PRIMARY KEY AUTOINCREMENT,\n")
                .append("notification_id")              .append(" TEXT,\n")
                .append("tag")                          .append(" TEXT,\n")
                .append("receive_time")                 .append(" INTEGER NOT NULL,\n")
                .append("expire_time")                  .append(" INTEGER,\n")
                .append("alarm_time")                   .append(" INTEGER,\n")
                .append("dismiss_time")                 .append(" INTEGER,\n")
                .append("status")                       .append(" INTEGER NOT NULL DEFAULT ").append(0).append(",\n")
                .append("raw_data")                     .append(" TEXT,\n")
                .append("img_download_status")          .append(" INTEGER NOT NULL DEFAULT ").append(0).append("\n")
                .append(")")
                .toString());

        // _id is a plain INTEGER PRIMARY KEY, which aliases rowid without AUTOINCREMENT. result
        // and click default to the NEUTRAL and CLOSE codes of AdsParamResultColumns. The row
        // created by the insert trigger sets only the parameter id and notification id, so it
        // starts with those two defaults.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("personalize_ads_results").append("(\n")
                .append("_id")                          .append(" INTEGER PRIMARY KEY,\n")
                .append("personalize_ads_param_id")     .append(" INTEGER NOT NULL,\n")
                .append("notification_id")              .append(" TEXT NOT NULL,\n")
                .append("result")                       .append(" INTEGER NOT NULL DEFAULT ").append(AdsParamResultColumns.OpenResult.NEUTRAL.value).append(",\n")
                .append("result_time")                  .append(" INTEGER,\n")
                .append("send_time")                    .append(" INTEGER,\n")
                .append("click")                        .append(" INTEGER NOT NULL DEFAULT ").append(AdsParamResultColumns.ClickResult.CLOSE.value).append("\n")
                .append(")")
                .toString());
        // Allows at most one result row per parameter id; a second insert for the same id fails
        // with a constraint error.
        db.execSQL(new StringBuilder()
                .append("CREATE UNIQUE INDEX ").append("personalize_ads_results").append("_uk").append(" ON ").append("personalize_ads_results")
                .append("(").append("personalize_ads_param_id").append(")")
                .toString());

        // notification_id is NOT NULL in the results table, so inserting a parameter row with a
        // null notification_id makes this trigger's insert fail. SQLite then aborts the parameter
        // insert as well.
        db.execSQL(new StringBuilder()
                .append("CREATE TRIGGER IF NOT EXISTS ").append("personalize_ads_params").append("_create_trg")
                .append(" AFTER INSERT ON ").append("personalize_ads_params").append(" FOR EACH ROW\n")
                .append(" BEGIN\n")
                .append(" INSERT INTO ")
                .append("personalize_ads_results").append("(").append("personalize_ads_param_id").append(", ").append("notification_id")
                .append(") VALUES ")
                .append("(NEW.").append("_id").append(", NEW.").append("notification_id").append(");\n")
                .append(" END;")
                .toString());

        // Deleting a parameter row removes its result row by matching OLD._id, so no orphan result
        // row is left behind.
        db.execSQL(new StringBuilder()
                .append("CREATE TRIGGER IF NOT EXISTS ").append("personalize_ads_params").append("_delete_trg")
                .append(" AFTER DELETE ON ").append("personalize_ads_params").append(" FOR EACH ROW\n")
                .append(" BEGIN\n")
                .append(" DELETE FROM ").append("personalize_ads_results").append(" WHERE ")
                .append("personalize_ads_param_id").append("=").append("OLD.").append("_id").append(";")
                .append(" END;")
                .toString());
    }

}
