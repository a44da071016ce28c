/*
 * Stores and reads the per-data-type result rows of table t_history_detail2, each tied to a
 * history entry by its uid string. insert writes one row and returns its row ID, listByUid maps
 * every row with that uid into HistoryDetail2Dto objects, and deleteByUid removes them. Callers
 * supply an open SQLiteDatabase and no transaction is started here, so grouping several inserts
 * atomically is up to the caller.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.HistoryDetailColumns2;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;

public class HistoryDetail2Repository {
	/**
	 * Parameters map one-to-one to columns, and since most are int, swapping two arguments still
	 * compiles and stores values in the wrong columns. A null dataSize is stored as SQL NULL.
	 */
	public static long insert(
			SQLiteDatabase db,
			String uid,
			int dataGroupType,
			int dataType,
			int dataCount,
			Long dataSize,
			int restoredCount,
			int skippedCount,
			int resultFlag,
			String resultMessage,
			int skippedDuplicateCount,
			int skippedDataSaveBoxVirusCount) {
		ContentValues v = new ContentValues();
		v.put(HistoryDetailColumns2.UID.name, uid);
		v.put(HistoryDetailColumns2.DATA_GROUP_TYPE.name, dataGroupType);
		v.put(HistoryDetailColumns2.DATA_TYPE.name, dataType);
		v.put(HistoryDetailColumns2.DATA_COUNT.name, dataCount);
		v.put(HistoryDetailColumns2.DATA_SIZE.name, dataSize);
		v.put(HistoryDetailColumns2.RESTORED_COUNT.name, restoredCount);
		v.put(HistoryDetailColumns2.SKIPPED_COUNT.name, skippedCount);
		v.put(HistoryDetailColumns2.RESULT_FLAG.name, resultFlag);
		v.put(HistoryDetailColumns2.RESULT_MESSAGE.name, resultMessage);
		v.put(HistoryDetailColumns2.SKIPPED_DUPLICATE_COUNT.name, skippedDuplicateCount);
		v.put(HistoryDetailColumns2.SKIPPED_DATASAVEBOX_VIRUS_COUNT.name, skippedDataSaveBoxVirusCount);
		
		// insertOrThrow raises SQLException on a constraint or other failure, and the -1 test
		// below maps any -1 return to the same exception, so callers only ever receive a real row
		// ID.
		long returned = db.insertOrThrow("t_history_detail2", null, v);
		if(-1 == returned) throw new SQLException("failed to insert");
		
		return returned;
	}
	
	public static List<HistoryDetail2Dto> listByUid(SQLiteDatabase db, String uid) {
		Cursor cursor = db.query(
				"t_history_detail2",
				new String[] {
					HistoryDetailColumns2._ID.name,
					HistoryDetailColumns2.UID.name,
					HistoryDetailColumns2.DATA_GROUP_TYPE.name,
					HistoryDetailColumns2.DATA_TYPE.name,
					HistoryDetailColumns2.DATA_COUNT.name,
					HistoryDetailColumns2.DATA_SIZE.name,
					HistoryDetailColumns2.RESTORED_COUNT.name,
					HistoryDetailColumns2.SKIPPED_COUNT.name,
					HistoryDetailColumns2.RESULT_FLAG.name,
					HistoryDetailColumns2.RESULT_MESSAGE.name,
					HistoryDetailColumns2.SKIPPED_DUPLICATE_COUNT.name,
					HistoryDetailColumns2.SKIPPED_DATASAVEBOX_VIRUS_COUNT.name,
				},
				HistoryDetailColumns2.UID.name + "=?",
				new String[] { uid },
				null, null, null);
		
		List<HistoryDetail2Dto> returned = new ArrayList<HistoryDetail2Dto>();
		try {
			// The getters read by position, so the index sequence must match the projection array
			// order above, and adding or reordering a column means changing both. No ORDER BY is
			// given, so rows come back in no guaranteed order; an unknown uid yields an empty
			// list.
			while (cursor.moveToNext()) {
				HistoryDetail2Dto dto = new HistoryDetail2Dto();
				returned.add(dto);
				
				int index = 0;
				dto.id = cursor.getLong(index++);
				dto.uid = cursor.getString(index++);
				dto.dataGroupType = cursor.getInt(index++);
				dto.dataType = cursor.getInt(index++);
				dto.dataCount = cursor.getInt(index++);
				dto.dataSize = cursor.getLong(index++);
				dto.restoredCount = cursor.getInt(index++);
				dto.skippedCount = cursor.getInt(index++);
				dto.resultFlag = cursor.getInt(index++);
				dto.resultMessage = cursor.getString(index++);
				dto.skippedDuplicateCount = cursor.getInt(index++);
				dto.skippedDataSaveBoxVirusCount = cursor.getInt(index++);
			}
		} finally {
			cursor.close();
		}
		return returned;
	}

	/**
	 * Returns the number of rows removed, which is 0 when the uid has none.
	 */
	public static int deleteByUid(SQLiteDatabase db, String uid) {
		return db.delete(
				"t_history_detail2",
				HistoryDetailColumns2.UID.name + "=?",
				new String[] { uid });
	}
}
