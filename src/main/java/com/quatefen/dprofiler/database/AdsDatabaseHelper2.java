/*
 * Adds the app_personalize_ads_results table to the schema that AdsDatabaseHelper builds, and
 * exposes the helper as one shared instance. A new database gets the base tables plus this table.
 * An upgrade from version 1 to 2 adds only this table.
 */
package com.quatefen.dprofiler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdsDatabaseHelper2 extends AdsDatabaseHelper {

    private static volatile AdsDatabaseHelper2 instance;

    private AdsDatabaseHelper2(Context context) {
        super(context);
    }

    public static SQLiteOpenHelper getInstance(Context context) {
        // Double-checked locking on the volatile field builds a single helper. The context from
        // the first call is kept, and contexts passed in later calls are ignored.
        if (instance == null) {
            synchronized (AdsDatabaseHelper2.class) {
                if (instance == null) {
                    instance = new AdsDatabaseHelper2(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        createAdsResultsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any other pair of old and new versions does nothing here.
        if (oldVersion == 1 && newVersion == 2) {
            createAdsResultsTable(db);
        }
    }

    private static void createAdsResultsTable(SQLiteDatabase db) {
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ")
                .append("app_personalize_ads_results")
                .append("(\n")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,\n")
                .append("notification_id TEXT NOT NULL,\n")
                .append("result INTEGER,\n")
                .append("result_time INTEGER,\n")
                .append("click INTEGER,\n")
                .append("click_time INTEGER,\n")
                .append("send INTEGER,\n")
                .append("send_time INTEGER\n")
                .append(")")
                .toString());
        // The unique index on notification_id makes a second insert for the same id fail.
        // AdsResultsAccess.upsertResult turns that failure into an update.
        db.execSQL(new StringBuilder("CREATE UNIQUE INDEX ")
                .append("app_personalize_ads_results").append("_uk1")
                .toString() + " ON " + "app_personalize_ads_results" + "(notification_id)");
    }

}
