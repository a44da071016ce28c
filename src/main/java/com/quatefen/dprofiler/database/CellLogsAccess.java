/*
 * Maps rows of cell_logs, one row per cell, to objects holding the cell id, the last stay time and
 * two optional position sets named high and block. The readers query DatabaseHelper's writable
 * database inside a transaction and fill each object with load. upsertCells writes one of the two
 * position sets for every given cell, choosing insert or update per cell, all in one transaction.
 * toGeoFix turns a loaded row into a single position and prefers the high set.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.quatefen.dprofiler.location.cell.CellId;
import com.quatefen.dprofiler.location.cell.CellType;
import com.quatefen.dprofiler.location.cell.GeoFix;
import com.quatefen.dprofiler.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 停留基地局アクセス
 */
public final class CellLogsAccess implements DatabaseColumns.CellLogColumns {
    /**
     * Boxed types let each field hold null. load sets every field from one cursor row.
     */
    public Long id;
    public CellId cell;
    public Long lastStayTime;
    public Double highLatitude;
    public Double highLongitude;
    public Float highAccuracy;
    public Double blockLatitude;
    public Double blockLongitude;
    public Float blockAccuracy;

    private void load(Cursor c) {
        // PROJECTION の列順で読み込む
        this.id = CursorUtils.getLong(c, 0);
        CellType type = CellType.valueOfSelf(CursorUtils.getString(c, 1));
        Integer cellId = CursorUtils.getInteger(c, 2);
        // A row whose type text maps to no CellType, or whose cell id is null, gets a null cell
        // instead of failing.
        if (type != null && cellId != null) {
            this.cell = new CellId(type, cellId);
        } else {
            this.cell = null;
        }
        this.lastStayTime = CursorUtils.getLong(c, 3);
        this.highLatitude = CursorUtils.getDouble(c, 4);
        this.highLongitude = CursorUtils.getDouble(c, 5);
        this.highAccuracy = CursorUtils.getFloat(c, 6);
        this.blockLatitude = CursorUtils.getDouble(c, 7);
        this.blockLongitude = CursorUtils.getDouble(c, 8);
        this.blockAccuracy = CursorUtils.getFloat(c, 9);
    }

    public final GeoFix toGeoFix() {
        // Prefers the high pair and falls back to the block pair. Each pair needs both
        // coordinates, while accuracy is optional; if neither pair is complete the result is null.
        // For example, a high latitude with a null high longitude, plus a complete block pair with
        // accuracy 30, gives the block fix with accuracy 30.
        if (this.highLatitude != null && this.highLongitude != null) {
            if (this.highAccuracy == null) {
                return new GeoFix(this.highLatitude, this.highLongitude);
            } else {
                return new GeoFix(this.highLatitude, this.highLongitude, this.highAccuracy);
            }
        } else if (this.blockLongitude != null && this.blockLatitude != null) {
            if (this.blockAccuracy == null) {
                return new GeoFix(this.blockLatitude, this.blockLongitude);
            } else {
                return new GeoFix(this.blockLatitude, this.blockLongitude, this.blockAccuracy);
            }
        }
        return null;
    }

    /**
     * 直近の基地局を取得する
     * @param context コンテキスト
     * @return 停留基地局
     */
    public static List<CellLogsAccess> queryLastStay(final Context context) {
        long now = System.currentTimeMillis();
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(now));
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor c = null;
            try {
                // The subquery finds the largest last_stay_time strictly below now, and EXISTS
                // keeps every row equal to it, so ties return several rows. For example, times
                // 100, 200, 200 and 500 with now 300 give the two rows at 200. If no time is below
                // now, MAX is NULL, the equality never holds and the list is empty.
                c = db.query(
                        "cell_logs",
                        PROJECTION,
                        new StringBuilder()
                                .append("EXISTS (")
                                .append(" SELECT * FROM (")
                                .append(" SELECT")
                                .append(" MAX(").append("last_stay_time").append(") _LST_")
                                .append(" FROM ").append("cell_logs")
                                .append(" WHERE ").append("last_stay_time").append("<?")
                                .append(" ) SQ")
                                .append(" WHERE ").append("cell_logs").append(".").append("last_stay_time").append("=SQ._LST_")
                                .append(")")
                                .toString(),
                        selectionArgs.toArray(new String[selectionArgs.size()]),
                        null,
                        null,
                        null
                );
                List<CellLogsAccess> result = new ArrayList<>();
                while (c != null && c.moveToNext()) {
                    CellLogsAccess row = new CellLogsAccess();
                    row.load(c);
                    result.add(row);
                }
                return result;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 現時点の基地局情報を取得する
     * @param context コンテキスト
     * @param cells 基地IDs
     * @return 停留基地局
     */
    public static List<CellLogsAccess> queryByCells(final Context context, Set<CellId> cells) {
        if (cells.isEmpty()) {
            return new ArrayList<>();
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor c = null;
            try {
                // Each cell adds one OR term and two arguments. An empty set returns an empty
                // list before this query. A large set can exceed SQLite's
                // limit on bound arguments.
                List<String> selectionTerms = new ArrayList<>();
                List<String> selectionArgs = new ArrayList<>();
                for (CellId cell : cells) {
                    StringBuilder term = new StringBuilder();
                    term.append("(")
                            .append("radio_type").append("=? AND ")
                            .append("cell_id").append("=?")
                            .append(")");
                    selectionTerms.add(term.toString());
                    selectionArgs.add(cell.type.value());
                    selectionArgs.add(String.valueOf(cell.cellId));
                }
                // With cells A and B the selection reads (radio_type=? AND cell_id=?) OR
                // (radio_type=? AND cell_id=?), with args typeA, idA, typeB, idB. A cell with no
                // stored row simply adds nothing to the result.
                c = db.query(
                        "cell_logs",
                        PROJECTION,
                        TextUtils.join(" OR ", selectionTerms),
                        selectionArgs.toArray(new String[selectionArgs.size()]),
                        null,
                        null,
                        null
                );
                List<CellLogsAccess> result = new ArrayList<>();
                while (c != null && c.moveToNext()) {
                    CellLogsAccess row = new CellLogsAccess();
                    row.load(c);
                    result.add(row);
                }
                return result;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 現時点の基地局情報を登録更新する
     * @param context コンテキスト
     * @param cells 基地局IDs
     * @param high true なら high_* カラムへ、false なら block_* カラムへ位置を保存する
     * @param location 現在地情報
     * @param lastStayTime 滞在チェック開始時刻
     * @param currentTime 現在時刻
     */
    public static void upsertCells(final Context context, Set<CellId> cells, boolean high, Location location, long lastStayTime, long currentTime) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Every cell is looked up and then inserted or updated inside one transaction, which
            // is committed only after the loop. An exception from insertOrThrow, such as the
            // unique (radio_type, cell_id) index rejecting a row, rolls back all cells of this
            // call.
            for (CellId cell : cells) {
                boolean insert = false;
                Cursor c = null;
                try {
                    c = db.query(
                            "cell_logs",
                            PROJECTION,
                            new StringBuilder()
                                    .append("radio_type").append("=? AND ")
                                    .append("cell_id").append("=?")
                                    .toString(),
                            new String[]{cell.type.value(), String.valueOf(cell.cellId)},
                            null,
                            null,
                            null
                    );
                    // A null cursor is treated as meaning no row exists yet.
                    insert = c == null || !c.moveToNext();
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
                ContentValues values = new ContentValues();
                // Only one of the two position sets is written: high=true fills the high_* columns
                // and false fills the block_* columns. On update the other set keeps its stored
                // values; on insert it stays NULL.
                String latitudeColumn = high ? "high_latitude" : "block_latitude";
                String longitudeColumn = high ? "high_longitude" : "block_longitude";
                String accuracyColumn = high ? "high_accuracy" : "block_accuracy";
                values.put("last_stay_time", lastStayTime);
                values.put(latitudeColumn, location.getLatitude());
                values.put(longitudeColumn, location.getLongitude());
                // Without accuracy the column is set to NULL, which replaces any accuracy saved by
                // an earlier call.
                if(location.hasAccuracy()) {
                    values.put(accuracyColumn, location.getAccuracy());
                } else {
                    values.putNull(accuracyColumn);
                }
                // An insert adds the key columns and leaves _inserted_time and _modified_time to
                // their table defaults. An update sets _modified_time to currentTime and keeps the
                // row's key and insert time.
                if (insert) {
                    values.put("radio_type", cell.type.value());
                    values.put("cell_id", cell.cellId);
                    db.insertOrThrow("cell_logs", null, values);
                } else {
                    values.put("_modified_time", currentTime);
                    db.update("cell_logs",
                            values,
                            new StringBuilder()
                                    .append("radio_type").append("=? AND ")
                                    .append("cell_id").append("=?")
                                    .toString(),
                            new String[]{cell.type.value(), String.valueOf(cell.cellId)}
                    );
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
