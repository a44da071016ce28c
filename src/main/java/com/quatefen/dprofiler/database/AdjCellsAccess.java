/*
 * Reads and writes the adj_cells table through the shared DatabaseHelper writable database. The
 * table pairs a cell, given by radio type and id, with the cells recorded as adjacent to it.
 * queryAdjacent returns the set stored for one source cell. insertMissing takes two maps keyed by
 * source cell and stores each pair that is in the fresh map, is not in the origin map and is not
 * already in the table. Both methods run inside a transaction and close every cursor they open.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatefen.dprofiler.location.cell.CellId;
import com.quatefen.dprofiler.location.cell.CellType;
import com.quatefen.dprofiler.util.CursorUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 隣接基地局アクセス
 */
public final class AdjCellsAccess implements DatabaseColumns.AdjCellsColumns {

    /**
     * 隣接する基地局を取得する
     * @param context コンテキスト
     * @param source 基地局ID
     * @return 隣接する基地局IDs
     */
    public static Set<CellId> queryAdjacent(final Context context, CellId source) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // This transaction wraps only a read and is never marked successful. endTransaction rolls
        // it back, which undoes no writes.
        db.beginTransaction();
        try {
            Cursor c = null;
            try {
                c = db.query(
                        "adj_cells",
                        PROJECTION,
                        new StringBuilder()
                                .append("radio_type").append("=? AND ")
                                .append("cell_id").append("=?")
                                .toString(),
                        new String[]{
                                source.type.value(), String.valueOf(source.cellId)
                        },
                        null,
                        null,
                        null
                );
                Set<CellId> result = new HashSet<>();
                // Positions 1 and 2 of PROJECTION are read as a radio type and a cell id. A row is
                // skipped when either parsed value is null, and duplicate ids collapse in the
                // HashSet.
                while (c != null && c.moveToNext()) {
                    CellType type = CellType.valueOfSelf(CursorUtils.getString(c, 1));
                    Integer cellId = CursorUtils.getInteger(c, 2);
                    if (type != null && cellId != null) {
                        result.add(new CellId(type, cellId));
                    }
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
     * 隣接する基地局の差分を登録する
     * @param context コンテキスト
     * @param origin 隣接する基地局IDs
     * @param fresh 入力された基地局IDs
     */
    public static void insertMissing(final Context context, Map<CellId, Set<CellId>> origin, Map<CellId, Set<CellId>> fresh) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        // All inserts share one transaction, which is marked successful only after every source is
        // processed. An exception, for example from insertOrThrow, therefore rolls back every pair
        // added by this call.
        try {
            for (Map.Entry<CellId, Set<CellId>> entry : fresh.entrySet()) {
                CellId source = entry.getKey();
                // This set is used without a null check, so origin must hold an entry for every
                // key of fresh.
                Set<CellId> adjacents = origin.get(source);
                for (CellId adjacent : fresh.get(source)) {
                    // Pairs already in origin are skipped without touching the database. For
                    // example, origin {A:[B]} and fresh {A:[B,C]} lead to a lookup and a possible
                    // insert only for A–C.
                    if (adjacents.contains(adjacent)) {
                        continue;
                    }
                    //DBになければ追加する
                    Cursor c = null;
                    boolean hit = false;
                    try {
                        c = db.query(
                                "adj_cells",
                                PROJECTION,
                                new StringBuilder()
                                        .append("radio_type").append("=? AND ")
                                        .append("cell_id").append("=? AND ")
                                        .append("adj_radio_type").append("=? AND ")
                                        .append("adj_cell_id").append("=?")
                                        .toString(),
                                new String[]{
                                        source.type.value(), String.valueOf(source.cellId),
                                        adjacent.type.value(), String.valueOf(adjacent.cellId)
                                },
                                null,
                                null,
                                null
                        );
                        // adj_cells has no unique constraint on these four columns, so this lookup
                        // is what keeps the same pair from being stored twice.
                        hit = c != null && c.moveToNext();
                    } finally {
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    }
                    if (!hit) {
                        ContentValues values = new ContentValues();
                        values.put("radio_type", source.type.value());
                        values.put("cell_id", source.cellId);
                        values.put("adj_radio_type", adjacent.type.value());
                        values.put("adj_cell_id", adjacent.cellId);
                        db.insertOrThrow("adj_cells", null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
