/*
 * Inserts, lists and deletes rows of t_history_detail2, with column names taken from
 * DataRestoreResults. Each row carries a group type, a data type, a size, a result flag and
 * message, and five integer counts named for items, restored, skipped, skipped duplicates and
 * skipped virus cases. Rows are written one at a time but read and deleted as a set sharing one
 * uid, so the uid is what ties a set of rows together.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.schema.DataRestoreResults;

/**
 * Static access to t_history_detail2, keyed by uid. Rows are read back as HistoryDetail2Dto.
 */
public class HistoryDetailV2Dao {
	
	/**
	 * Inserts one row and returns its new row id. The arguments map one-to-one onto columns, and
	 * the counts are stored as given with no checks.
	 */
	public static long insertHistoryDetailV2(SQLiteDatabase db, String uid, int dataGroupType,
			int dataType, int dataCount, Long dataSize, int restoredCount, int skippedCount,
			int resultFlag, String resultMessage, int skippedDuplicateCount, int skippedDataSaveBoxVirusCount) {
		ContentValues values = new ContentValues();
		values.put(DataRestoreResults.UID.name, uid);
		values.put(DataRestoreResults.DATA_GROUP_TYPE.name, dataGroupType);
		values.put(DataRestoreResults.DATA_TYPE.name, dataType);
		values.put(DataRestoreResults.DATA_COUNT.name, dataCount);
		// dataSize is a boxed Long, so passing null stores SQL NULL in DATA_SIZE rather than 0.
		values.put(DataRestoreResults.DATA_SIZE.name, dataSize);
		values.put(DataRestoreResults.RESTORED_COUNT.name, restoredCount);
		values.put(DataRestoreResults.SKIPPED_COUNT.name, skippedCount);
		values.put(DataRestoreResults.RESULT_FLAG.name, resultFlag);
		values.put(DataRestoreResults.RESULT_MESSAGE.name, resultMessage);
		values.put(DataRestoreResults.SKIPPED_DUPLICATE_COUNT.name, skippedDuplicateCount);
		values.put(DataRestoreResults.SKIPPED_DATASAVEBOX_VIRUS_COUNT.name, skippedDataSaveBoxVirusCount);
		// insertOrThrow already raises SQLException on a failed insert, and a -1 id is also turned
		// into SQLException, so callers never receive -1.
		long newId = db.insertOrThrow("t_history_detail2", null, values);
		if (-1 == newId) {
			throw new SQLException("failed to insert");
		}
		return newId;
	}

	/**
	 * Returns every row for uid in no set order, mapped by the 12 projection positions; no match
	 * gives an empty list.
	 */
	public static List<HistoryDetail2Dto> findHistoryDetailsV2(SQLiteDatabase db, String uid) {
		Cursor c = db.query("t_history_detail2", new String[] {
				DataRestoreResults.ID.name,
				DataRestoreResults.UID.name,
				DataRestoreResults.DATA_GROUP_TYPE.name,
				DataRestoreResults.DATA_TYPE.name,
				DataRestoreResults.DATA_COUNT.name,
				DataRestoreResults.DATA_SIZE.name,
				DataRestoreResults.RESTORED_COUNT.name,
				DataRestoreResults.SKIPPED_COUNT.name,
				DataRestoreResults.RESULT_FLAG.name,
				DataRestoreResults.RESULT_MESSAGE.name,
				DataRestoreResults.SKIPPED_DUPLICATE_COUNT.name,
				DataRestoreResults.SKIPPED_DATASAVEBOX_VIRUS_COUNT.name
		}, DataRestoreResults.UID.name + "=?", new String[] { uid }, null, null, null);
		List<HistoryDetail2Dto> contents = new ArrayList<HistoryDetail2Dto>();
		try {
			while (c.moveToNext()) {
				HistoryDetail2Dto content = new HistoryDetail2Dto();
				content.id = c.getLong(0);
				content.uid = c.getString(1);
				content.dataGroupType = c.getInt(2);
				content.dataType = c.getInt(3);
				content.dataCount = c.getInt(4);
				content.dataSize = c.getLong(5);
				content.restoredCount = c.getInt(6);
				content.skippedCount = c.getInt(7);
				content.resultFlag = c.getInt(8);
				content.resultMessage = c.getString(9);
				content.skippedDuplicateCount = c.getInt(10);
				content.skippedDataSaveBoxVirusCount = c.getInt(11);
				contents.add(content);
			}
		} finally {
			c.close();
		}
		return contents;
	}

	/**
	 * Removes every row for uid and returns how many were deleted, which is 0 when none matched.
	 */
	public static int deleteHistoryDetailsV2(SQLiteDatabase db, String uid) {
		return db.delete(
				"t_history_detail2",
				DataRestoreResults.UID.name + "=?",
				new String[] { uid });
	}
}
