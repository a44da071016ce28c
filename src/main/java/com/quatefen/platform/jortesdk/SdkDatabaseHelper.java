/*
 * Opens the SDK's SQLite database, at schema version 2, through one shared helper. A new database
 * gets three tables: preferences, unique on kind and key; work_queues, which holds tags with their
 * schedule times, status and retry columns; and user_attributes, unique on key and carrying a sync
 * status. Upgrading from version 1 rebuilds the preferences index and creates the other two
 * tables.
 */
package com.quatefen.platform.jortesdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SdkDatabaseHelper extends SQLiteOpenHelper {
    private static volatile SdkDatabaseHelper instance;

    /**
     * The first caller's context builds the helper; later contexts are ignored.
     */
    public static SQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkDatabaseHelper.class) {
                if (instance == null) {
                    instance = new SdkDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The package name with dots turned to underscores, plus ".db":
     * com_quatefen_platform_jortesdk.db.
     */
    private static final String dbName = "com.quatefen.platform.jortesdk".replace('.', '_') + ".db";
    private SdkDatabaseHelper(Context context) {
        // Opening a file with a lower version runs onUpgrade.
        super(context, dbName, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE preferences (\n_id INTEGER PRIMARY KEY,\nkind TEXT NOT NULL,\ntype INTEGER NOT NULL,\n'key' TEXT NOT NULL,\nvalue TEXT\n)");
        database.execSQL("CREATE UNIQUE INDEX preferences_uk1 ON preferences (\n'kind',\n'key'\n)");
        createWorkQueueTable(database);
        createUserAttributesTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only the step from below 2 to 2 or above exists. The tables are created without IF NOT
        // EXISTS, so they must be absent from the old file.
        if (oldVersion < 2 && newVersion >= 2) {
            database.execSQL("DROP INDEX IF EXISTS preferences_uk1");
            database.execSQL("CREATE UNIQUE INDEX preferences_uk1 ON preferences (\nkind,\n'key'\n)");
            createWorkQueueTable(database);
            createUserAttributesTable(database);
        }
    }

    private static void createWorkQueueTable(SQLiteDatabase database) {
        // status, result and the retry counters default to 0; AlarmScheduler.processDue compares
        // status with 4.
        database.execSQL("CREATE TABLE work_queues (\n_id INTEGER PRIMARY KEY,\ntag TEXT,\nschedule_time INTEGER NOT NULL,\ninterval INTEGER NOT NULL,\ndata BLOB,\nstatus INTEGER NOT NULL DEFAULT 0,\nresult INTEGER NOT NULL DEFAULT 0,\nretry_max INTEGER NOT NULL DEFAULT 0,\nretry_num INTEGER NOT NULL DEFAULT 0,\nretry_interval INTEGER NOT NULL DEFAULT 0,\n_insert_time INTEGER NOT NULL,\n_update_time INTEGER NOT NULL\n)");
        database.execSQL("CREATE INDEX work_queues_idx1 ON work_queues(\nschedule_time, status)");
        database.execSQL("CREATE INDEX work_queues_idx2 ON work_queues(\ntag, status)");
        database.execSQL("CREATE INDEX work_queues_idx3 ON work_queues(\nschedule_time, status)");
        database.execSQL("CREATE INDEX work_queues_idx4 ON work_queues(\ninterval)");
    }

    private static void createUserAttributesTable(SQLiteDatabase database) {
        // deleted and _sync_status default to 0, and _sync_status is indexed for lookups by sync
        // state.
        database.execSQL("CREATE TABLE user_attributes (\n_id INTEGER PRIMARY KEY,\n'key' TEXT NOT NULL,\nvalue TEXT,\ndeleted INTEGER NOT NULL DEFAULT 0,\n_sync_status INTEGER NOT NULL DEFAULT 0,\n_insert_time INTEGER NOT NULL,\n_update_time INTEGER NOT NULL\n)");
        database.execSQL("CREATE UNIQUE INDEX user_attributes_uk1 ON user_attributes (\n'key'\n)");
        database.execSQL("CREATE INDEX user_attributes_idx1 ON user_attributes(\n_sync_status\n)");
    }
}
