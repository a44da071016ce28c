/*
 * Reads and writes the adj_cells table, which stores pairs that link a base cell (radio type plus
 * cell id) to an adjacent cell. findAdjCells returns the cells read from rows whose base columns
 * match one given cell. updateAdjCells compares the newly observed adjacency with the adjacency
 * already known for each base cell. It inserts only the pairs missing from the known map, each
 * through updateAdjCell, which checks the table again before inserting. Every write of one
 * updateAdjCells call runs in a single transaction.
 */
package jp.co.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.quatefen.dprofiler.location.cell.CellInfo;
import jp.co.quatefen.dprofiler.location.cell.RadioType;
import jp.co.quatefen.dprofiler.util.DbUtil;

/**
 * セル間の隣接関係
 */
public class AdjCell implements LogDbConsts.AdjCells {

    /**
     * 隣接セル一覧を取得する
     * @param context
     * @param cell 隣接セルを取得する基準のセル
     * @return 隣接セル一覧
     */
    public static Set<CellInfo> findAdjCells(Context context, CellInfo cell) {
        // The read runs inside a transaction that is never marked successful, so endTransaction
        // rolls it back, which changes nothing because this method only reads.
        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = null;
            try {
                // The radio type is passed as its string value and the cell id as decimal text,
                // the same forms updateAdjCell writes.
                cursor = db.query(
                        "adj_cells",
                        PROJECTION,
                        "radio_type=? AND cell_id=?",
                        new String[] {
                                cell.getRadioType().value(),
                                String.valueOf(cell.getCellId())
                        },
                        null, null, null);

                Set<CellInfo> result = new HashSet<CellInfo>();
                while(cursor != null && cursor.moveToNext()) {
                    // カーソルから検索結果を取得
                    RadioType radioType = RadioType.valueOfSelf(DbUtil.getString(cursor, 1));
                    Integer __cell_id = DbUtil.getInt(cursor, 2);
                    // Rows whose radio type string does not map to a RadioType, or whose id column
                    // is null, are skipped rather than producing a partial CellInfo.
                    if(radioType != null && __cell_id != null) {
                        result.add(new CellInfo(radioType, __cell_id));
                    }
                }
                // With no matching rows the result is an empty set, never null.
                return result;
            }
            finally {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * 隣接セルを1セット分追加する
     * @param db DB
     * @param cell セルID
     * @param adjCell 隣接セルID
     */
    private static void updateAdjCell(SQLiteDatabase db, CellInfo cell, CellInfo adjCell) {
        // 既存レコード検索
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "adj_cells",
                    PROJECTION,
                    "radio_type=? AND cell_id=? AND adj_radio_type=? AND adj_cell_id=?",
                    new String[] {
                            cell.getRadioType().value(),
                            String.valueOf(cell.getCellId()),
                            adjCell.getRadioType().value(),
                            String.valueOf(adjCell.getCellId())
                    },
                    null, null, null);
            // One matching row is enough to count as existing; none of its columns are read.
            exists = (cursor != null && cursor.moveToNext());
        }
        finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if(exists) {
            // 既存レコードがある場合は何もしない
            return;
        }

        // insert
        ContentValues values = new ContentValues();
        values.put("radio_type", cell.getRadioType().value());
        values.put("cell_id", cell.getCellId());
        values.put("adj_radio_type", adjCell.getRadioType().value());
        values.put("adj_cell_id", adjCell.getCellId());

        // insertOrThrow raises an SQLException on a failed insert, which propagates out of
        // updateAdjCells and rolls back its transaction.
        db.insertOrThrow("adj_cells", null, values);
    }

    /**
     * 隣接セルを更新する
     * @param context
     * @param existsMap 既存の隣接セルマップ
     * @param linked 新規に登録するセル間の隣接マップ
     */
    public static void updateAdjCells(Context context, Map<CellInfo, Set<CellInfo>> existsMap, Map<CellInfo, Set<CellInfo>> linked) {
        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for(Map.Entry<CellInfo, Set<CellInfo>> src: linked.entrySet()) {
                // 基準セル
                CellInfo cell = src.getKey();
                // 既存データ取得
                Set<CellInfo> existsCells = existsMap.get(cell);
                // 隣接セル
                Set<CellInfo> adjCells = linked.get(cell);

                // 新規分だけInsert
                for(CellInfo adjCell: adjCells) {
                    // existsMap needs an entry for every key of linked; a pair already listed
                    // there is skipped without touching the database.
                    if(existsCells.contains(adjCell)) {
                        continue;
                    }
                    updateAdjCell(db, cell, adjCell);
                }
            }
            // This is reached only after every pair has been written, so one failed insert rolls
            // back all pairs of the call.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

}
