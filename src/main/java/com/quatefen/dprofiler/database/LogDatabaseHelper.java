/*
 * Defines the log database file and builds its whole schema when the database is first created.
 * The schema has three log tables for schedules, contents and locations with sync bookkeeping
 * columns, plus cell_logs and adj_cells, which the cell access classes use. Subclasses pass the
 * schema version to the constructor. onUpgrade is abstract in SQLiteOpenHelper and is not defined
 * here, so each concrete subclass must supply it. All five tables get an autoincrement _id, and
 * the three log tables get indexes on insertion time and sync state.
 */
package com.quatefen.dprofiler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ログデータベースの定義
 */
abstract class LogDatabaseHelper extends SQLiteOpenHelper implements DatabaseColumns {
    /**
     * Uses a fixed file name and the default cursor factory. The version decides whether
     * SQLiteOpenHelper calls onCreate or onUpgrade when the database is opened.
     */
    protected LogDatabaseHelper(Context context, int version) {
        super(context, "com_quatefen_dprofiler_log.db", null, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // _inserted_time and _modified_time default to strftime('%s','now') * 1000, which is epoch
        // milliseconds at whole-second precision; a row inserted 1.7 s after second N gets N*1000.
        // _sync_status, _deleted, _retry_target and _retry_count default to 0, so inserts may
        // leave them out.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("schedule_logs")
                .append(" (\n")
                .append("  ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT\n")
                .append(", ").append("calendar_id").append(" TEXT\n")
                .append(", ").append("schedule_id").append(" TEXT\n")
                .append(", ").append("title").append(" TEXT\n")
                .append(", ").append("begin").append(" INTEGER\n")
                .append(", ").append("end").append(" INTEGER\n")
                .append(", ").append("location").append(" TEXT\n")
                .append(", ").append("timezone").append(" TEXT\n")
                .append(", ").append("latitude").append(" REAL\n")
                .append(", ").append("longitude").append(" REAL\n")
                .append(", ").append("status_flag").append(" INTEGER\n")
                .append(", ").append("tag1").append(" TEXT\n")
                .append(", ").append("tag2").append(" TEXT\n")
                .append(", ").append("tag3").append(" TEXT\n")
                .append(", ").append("tag4").append(" TEXT\n")
                .append(", ").append("tag5").append(" TEXT\n")
                .append(", ").append("_sync_status").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_deleted").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_retry_target").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_retry_count").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_inserted_time").append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(", ").append("_modified_time").append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(")")
                .toString());
        // idx1 covers only _inserted_time, for range filters or ordering by insertion time.
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("schedule_logs").append("_idx1")
                .append(" ON ").append("schedule_logs").append(" (\n")
                .append("  ").append("_inserted_time")
                .append("\n)")
                .toString()
        );
        // SQLite can use a composite index for a leading prefix of its columns. So idx2 serves
        // filters on _sync_status alone, on _sync_status with _inserted_time, and so on, but a
        // filter on _retry_count alone can't use it.
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("schedule_logs").append("_idx2")
                .append(" ON ").append("schedule_logs").append(" (\n")
                .append("  ").append("_sync_status")
                .append("\n, ").append("_inserted_time")
                .append("\n, ").append("_retry_target")
                .append("\n, ").append("_retry_count")
                .append("\n)")
                .toString()
        );
        // idx3 and idx4 both start with _deleted and then calendar_id, so a filter on those two
        // columns can use either. idx3 continues with schedule_id, while idx4 continues with the
        // five tag columns and then begin.
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("schedule_logs").append("_idx3")
                .append(" ON ").append("schedule_logs").append(" (\n")
                .append("  ").append("_deleted")
                .append("\n, ").append("calendar_id")
                .append("\n, ").append("schedule_id")
                .append("\n)")
                .toString()
        );
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("schedule_logs").append("_idx4")
                .append(" ON ").append("schedule_logs").append(" (\n")
                .append("  ").append("_deleted")
                .append("\n, ").append("calendar_id")
                .append("\n, ").append("tag1")
                .append("\n, ").append("tag2")
                .append("\n, ").append("tag3")
                .append("\n, ").append("tag4")
                .append("\n, ").append("tag5")
                .append("\n, ").append("begin")
                .append("\n)")
                .toString()
        );

        // content_logs has the same sync and retry columns and the same time defaults as
        // schedule_logs, but no _deleted column.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("content_logs")
                .append(" (\n")
                .append("  ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT\n")
                .append(", ").append("content_id").append(" TEXT\n")
                .append(", ").append("parent_content_id").append(" TEXT\n")
                .append(", ").append("log_flag").append(" INTEGER\n")
                .append(", ").append("log_time").append(" INTEGER\n")
                .append(", ").append("latitude").append(" REAL\n")
                .append(", ").append("longitude").append(" REAL\n")
                .append(", ").append("sort").append(" INTEGER\n")
                .append(", ").append("engine_type").append(" TEXT\n")
                .append(", ").append("_sync_status").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_retry_target").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_retry_count").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_inserted_time").append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(", ").append("_modified_time").append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(", ").append("useattribute_id").append(" TEXT\n")
                .append(", ").append("calendar_id").append(" TEXT\n")
                .append(", ").append("engine_ver").append(" TEXT\n")
                .append(")")
                .toString());
        // These are the same two index shapes as on schedule_logs: insertion time alone, and sync
        // state followed by insertion time and the retry columns.
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("content_logs").append("_idx1")
                .append(" ON ").append("content_logs").append(" (\n")
                .append("  ").append("_inserted_time")
                .append("\n)")
                .toString()
        );
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("content_logs").append("_idx2")
                .append(" ON ").append("content_logs").append(" (\n")
                .append("  ").append("_sync_status")
                .append("\n, ").append("_inserted_time")
                .append("\n, ").append("_retry_target")
                .append("\n, ").append("_retry_count")
                .append("\n)")
                .toString()
        );

        // location_logs stores extras as a BLOB. Like content_logs, it has the sync and retry
        // columns and the millisecond time defaults, and no _deleted column.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("location_logs")
                .append(" (\n")
                .append("  ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT\n")
                .append(", ").append("latitude").append(" REAL\n")
                .append(", ").append("longitude").append(" REAL\n")
                .append(", ").append("accuracy").append(" REAL\n")
                .append(", ").append("log_time").append(" INTEGER\n")
                .append(", ").append("altitude").append(" REAL\n")
                .append(", ").append("speed").append(" REAL\n")
                .append(", ").append("bearing").append(" REAL\n")
                .append(", ").append("provider").append(" TEXT\n")
                .append(", ").append("extras").append(" BLOB\n")
                .append(", ").append("elapsed_realtime_nanos").append(" INTEGER\n")
                .append(", ").append("vertical_accuracy_meters").append(" REAL\n")
                .append(", ").append("speed_accuracy_meters_per_second").append(" REAL\n")
                .append(", ").append("bearing_accuracy_degrees").append(" REAL\n")
                .append(", ").append("_sync_status").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_retry_target").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_retry_count").append(" INTEGER DEFAULT 0\n")
                .append(", ").append("_inserted_time").append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(", ").append("_modified_time").append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(")")
                .toString());
        // These are the same two index shapes as on the other log tables.
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("location_logs").append("_idx1")
                .append(" ON ").append("location_logs").append(" (\n")
                .append("  ").append("_inserted_time")
                .append("\n)")
                .toString()
        );
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("location_logs").append("_idx2")
                .append(" ON ").append("location_logs").append(" (\n")
                .append("  ").append("_sync_status")
                .append("\n, ").append("_inserted_time")
                .append("\n, ").append("_retry_target")
                .append("\n, ").append("_retry_count")
                .append("\n)")
                .toString()
        );

        // cell_logs has no sync columns. radio_type, cell_id and last_stay_time are NOT NULL, so
        // an insert must give all three, as CellLogsAccess.upsertCells does, while both position
        // sets may be NULL.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("cell_logs")
                .append(" (\n")
                .append("  ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT\n")
                .append(", ").append("radio_type").append(" TEXT NOT NULL\n")
                .append(", ").append("cell_id").append(" INTEGER NOT NULL\n")
                .append(", ").append("last_stay_time").append(" INTEGER NOT NULL\n")
                .append(", ").append("high_latitude").append(" REAL\n")
                .append(", ").append("high_longitude").append(" REAL\n")
                .append(", ").append("high_accuracy").append(" REAL\n")
                .append(", ").append("block_latitude").append(" REAL\n")
                .append(", ").append("block_longitude").append(" REAL\n")
                .append(", ").append("block_accuracy").append(" REAL\n")
                .append(", ").append("_inserted_time").append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(", ").append("_modified_time").append(" INTEGER DEFAULT (strftime('%s','now') * 1000)\n")
                .append(")")
                .toString());
        // Allows one row per (radio_type, cell_id), and a second insert for the same cell fails.
        // CellLogsAccess.upsertCells therefore looks the cell up first and updates when a row
        // exists.
        db.execSQL(new StringBuilder()
                .append("CREATE UNIQUE INDEX ").append("cell_logs").append("_uk1")
                .append(" ON ").append("cell_logs").append(" (\n")
                .append("  ").append("radio_type")
                .append("\n, ").append("cell_id")
                .append("\n)")
                .toString()
        );
        // Indexes last_stay_time. CellLogsAccess.queryLastStay takes the MAX of this column below
        // a bound and then matches rows by equality on it.
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("cell_logs").append("_idx1")
                .append(" ON ").append("cell_logs").append(" (\n")
                .append("  ").append("last_stay_time")
                .append("\n)")
                .toString()
        );

        // adj_cells has no unique constraint and every column is nullable. Duplicate pairs are
        // kept out only by the lookup in AdjCellsAccess.insertMissing.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append("adj_cells")
                .append(" (\n")
                .append("  ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT\n")
                .append(", ").append("radio_type").append(" TEXT\n")
                .append(", ").append("cell_id").append(" INTEGER\n")
                .append(", ").append("adj_radio_type").append(" TEXT\n")
                .append(", ").append("adj_cell_id").append(" INTEGER\n")
                .append(")")
                .toString());
        // Indexes the source cell pair. This matches the whole selection of
        // AdjCellsAccess.queryAdjacent and the first two columns of the lookup in insertMissing.
        db.execSQL(new StringBuilder()
                .append("CREATE INDEX ").append("adj_cells").append("_idx1")
                .append(" ON ").append("adj_cells").append(" (\n")
                .append("  ").append("radio_type")
                .append("\n, ").append("cell_id")
                .append("\n)")
                .toString()
        );
    }
}
