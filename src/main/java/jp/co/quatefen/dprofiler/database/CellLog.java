/*
 * Maps one row of the cell_logs table, which keeps, per cell, the last time the device stayed
 * there and up to two position fixes: a high-accuracy fix and a block (lower-accuracy) fix. Rows
 * are loaded through importFrom, which relies on the column order of PROJECTION, and getLatLon
 * picks the best available fix. The static finders return either the rows with the latest stay
 * time before now or the rows for a given set of cells. updateLocations writes one fix for many
 * cells in one transaction. For each cell it calls updateLocation, which inserts a row for a new
 * cell or overwrites the chosen fix columns of an existing row.
 */
package jp.co.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.quatefen.dprofiler.location.cell.CellInfo;
import jp.co.quatefen.dprofiler.location.cell.LatLng;
import jp.co.quatefen.dprofiler.location.cell.RadioType;
import jp.co.quatefen.dprofiler.util.DbUtil;

/**
 * セルログ
 * 
 * @see LatLng
 */
public class CellLog implements LogDbConsts.CellLogs {
	/** _id */
	public Long id;
	/** セルの情報 */
	public CellInfo cell; 
	/** 端末がそのセルにいた最後の日時 */
	public Long lastStayTime; 
	/** 高精度で測定された緯度 */
	public Double highLatitude;
	/** 高精度で測定された経度 */
	public Double highLongitude;
	/** 高精度で測定された精度(m) */
	public Float highAccuracy;
	/** 低精度で測定された緯度 */
	public Double blockLatitude;
	/** 低精度で測定された経度 */
	public Double blockLongitude;
	/** 低精度で測定された精度(m) */
	public Float blockAccuracy;
	
	/**
	 * 座標付加情報を付与して返す
	 * @return 座標が取得できなければ null 返す
	 */
	public LatLng getLatLon() {
		// 高精度優先
		if(highLongitude != null && highLatitude != null) {
			// Accuracy is optional, so a fix without it becomes a coordinates-only LatLng; a high
			// fix lacking accuracy still wins over a complete block fix.
			if(highAccuracy == null) {
				return new LatLng(highLatitude, highLongitude);
			}
			else {
				return new LatLng(highLatitude, highLongitude, highAccuracy);
			}
		}
		else if(blockLongitude != null && blockLatitude != null) {
			if(blockAccuracy == null) {
				return new LatLng(blockLatitude, blockLongitude);
			}
			else {
				return new LatLng(blockLatitude, blockLongitude, blockAccuracy);
			}
		}
		else {
			// Null when neither coordinate pair is complete, for example when only a latitude was
			// stored.
			return null;
		}
	}

	/**
	 * 高精度の位置情報が存在するか
	 * @return
	 */
	public boolean isHighAccuracy() {
		// Uses the same test getLatLon uses to choose the high fix, so true here means getLatLon
		// returns the high coordinates.
		return (highLongitude != null && highLatitude != null);
	}
	
	/**
	 * カーソルから値をセットアップする
	 * @see #PROJECTION
	 * @param cursor カーソル
	 */
	public void importFrom(Cursor cursor) {
	    // Project list
		// "_id",                   // 0
		// "radio_type",            // 1
		// "cell_id",               // 2
		// "last_stay_time",        // 3
		// "high_latitude",         // 4
		// "high_longitude",        // 5
		// "high_accuracy",         // 6
		// "block_latitude",        // 7
		// "block_longitude",       // 8
		// "block_accuracy",        // 9

		this.id = DbUtil.getLong(cursor, 0);
		RadioType radioType = RadioType.valueOfSelf(DbUtil.getString(cursor, 1));
		Integer cellId = DbUtil.getInt(cursor, 2);
		// cell stays null when the radio type string is not recognized or the cell id is null, so
		// callers must check it before use.
		this.cell = (radioType != null && cellId != null)? new CellInfo(radioType, cellId) : null;
		// Values are held in wrapper types, so a null read leaves the field null, which getLatLon
		// treats as a missing coordinate rather than zero.
		this.lastStayTime = DbUtil.getLong(cursor, 3);
		this.highLatitude = DbUtil.getDouble(cursor, 4);
		this.highLongitude = DbUtil.getDouble(cursor, 5);
		this.highAccuracy = DbUtil.getFloat(cursor, 6);
		this.blockLatitude = DbUtil.getDouble(cursor, 7);
		this.blockLongitude = DbUtil.getDouble(cursor, 8);
		this.blockAccuracy = DbUtil.getFloat(cursor, 9);
	}

    /**
     * 直近のセルログを検索する
     * @param context
     * @return 直近のセルログ（複数レコード取得あり）
     */
    public static List<CellLog> findBeforeCellLogs(Context context) {
        // The cut-off is the current time, and the subquery compares strictly, so a row stamped
        // exactly now is not considered.
        long lastLimit = System.currentTimeMillis();

        //### 一個前のセルログを取得
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(lastLimit));

        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = null;
            try {
                // The subquery finds the largest last_stay_time below the cut-off, and EXISTS
                // keeps every row with that value, so several cells stamped at the same instant
                // are all returned; when no earlier row exists, MAX is null and the list is empty.
                cursor = db.query(
                        "cell_logs",
                        PROJECTION,
                        // 現在より前でステイタイムが最大のレコードを取得
                        "EXISTS ( SELECT * FROM ( SELECT MAX(last_stay_time) _LST_ FROM cell_logs WHERE last_stay_time<? ) SQ WHERE cell_logs.last_stay_time=SQ._LST_)",
                        args.toArray(new String[args.size()]),
                        null, null, null);

                List<CellLog> result = new ArrayList<CellLog>();
                // 該当レコードが存在すればレコード化
                 while(cursor != null && cursor.moveToNext()) {
                     CellLog cellLog = new CellLog();
                     cellLog.importFrom(cursor);
                     result.add(cellLog);
                 }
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
     * セルマップに対応するセルログレコードを取得する
     * @param context
     * @param cells 対象のセルマップ
     * @return 対象セルマップを含むセルログレコードのみにフィルタリングしたセルログマップ
     */
    public static List<CellLog> findCellLogs(Context context, Set<CellInfo> cells) {
        // The empty case returns early because joining an empty list gives an empty selection, and
        // a query with no selection would match every row.
        if(cells.isEmpty()) {
            return new ArrayList<CellLog>();
        }
        SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = null;
            try {
                List<String> cellExprList = new ArrayList<String>();
                List<String> cellArgsList = new ArrayList<String>();
                // Each cell adds one bracketed pair and two arguments in the same order; two cells
                // give "(radio_type=? AND cell_id=?) OR (radio_type=? AND cell_id=?)" with four
                // arguments.
                for(CellInfo cell: cells){
                    cellExprList.add("(radio_type=? AND cell_id=?)");
                    cellArgsList.add(cell.getRadioType().value());
                    cellArgsList.add(String.valueOf(cell.getCellId()));
                }
                cursor = db.query(
                        "cell_logs",
                        PROJECTION,
                        // 対象セルを含むレコードだけ取得
                        TextUtils.join(" OR ", cellExprList),
                        cellArgsList.toArray(new String[cellArgsList.size()]),
                        null, null, null);

                List<CellLog> result = new ArrayList<CellLog>();
                // レコード単位でループ
                 while(cursor != null && cursor.moveToNext()) {
                     CellLog cellLog = new CellLog();
                     cellLog.importFrom(cursor);
                     result.add(cellLog);
                 }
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
	 * セルログのロケーションを更新する
	 * @param db DB
	 * @param cell セル
	 * @param high 高精度フラグ、低精度ならfalse
	 * @param location ロケーション
	 * @param lastStayTime 最後にいた日時
	 * @param millis 更新日時
	 */
	private static void updateLocation(SQLiteDatabase db, CellInfo cell, boolean high, Location location, long lastStayTime, long millis) {
	    // 対象セルを検索
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.query(
                        "cell_logs",
                        PROJECTION,
                        // WHERE 句
                        "radio_type=? AND cell_id=?",
                        // about 2 params.
                        new String[] {
                            cell.getRadioType().value(),
                            String.valueOf(cell.getCellId())
                        },
                        // GROUP BY
                        null,
                        // HAVING
                        null,
                        // ORDER BY
                        null);

            // Only whether a row exists matters here; it decides between the insert and the update
            // below.
            exists = (cursor != null && cursor.moveToNext());
        }
        finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // 値更新
        ContentValues values = new ContentValues();
        // Only the columns of the chosen family are written, so on update the other family's fix
        // is left as it was.
        String COL_LATITUDE = high? "high_latitude" : "block_latitude";
        String COL_LONGITUDE = high? "high_longitude" : "block_longitude";
        String COL_ACCURACY = high? "high_accuracy" : "block_accuracy";

        values.put("last_stay_time", lastStayTime);
        values.put(COL_LATITUDE, location.getLatitude());
        values.put(COL_LONGITUDE, location.getLongitude());
        // Without accuracy the column is set to null explicitly, so an older accuracy value is not
        // left paired with the new coordinates.
        if(location.hasAccuracy()) {
            values.put(COL_ACCURACY, location.getAccuracy());
        }
        else {
            values.putNull(COL_ACCURACY);
        }
        
        // A new row gets its identifying columns; an existing row keeps them and receives
        // _modified_time, which the insert does not set.
        if(!exists) {
            // insert
            values.put("radio_type", cell.getRadioType().value());
            values.put("cell_id", cell.getCellId());

            db.insertOrThrow("cell_logs", null, values);
        } else {
            // update
            values.put("_modified_time", millis);

            // The update matches on radio type and cell id only, so it rewrites every row for that
            // cell.
            db.update(
                        "cell_logs",
                        values,
                        // WHERE 句
                        "radio_type=? AND cell_id=?",
                        // 2 params.
                        new String[] { 
                            cell.getRadioType().value(),
                            String.valueOf(cell.getCellId())
                        });
        }
	}

	/**
	 * セルログのロケーションを更新する
	 * @param context
	 * @param cells セル
	 * @param high 高精度フラグ、低精度ならfalse
	 * @param location ロケーション
	 * @param lastStayTime 最後にいた日時
	 * @param millis 更新日時
	 */
	public static void updateLocations(Context context, Set<CellInfo> cells, boolean high, Location location, long lastStayTime, long millis) {
	    SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
	    db.beginTransaction();
	    try {
	        // Every cell gets the same location and times; an empty set commits an empty
	        // transaction.
	        for(CellInfo cell: cells) {
	            updateLocation(db, cell, high, location, lastStayTime, millis);
	        }

	        // This is reached only when no insert threw, so either all cells are written or none
	        // are.
	        db.setTransactionSuccessful();
	    }
	    finally {
	        db.endTransaction();
	    }
	}
	
}
