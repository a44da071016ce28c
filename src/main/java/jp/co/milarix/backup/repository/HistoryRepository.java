/*
 * Queries the t_history table of backup runs: a total count, a count for one storage type, all
 * rows newest start time first, the rows of one storage type in the same order, and a single row
 * by uid. The two list methods and findByUid share one 15-column projection and copy it into
 * HistoryDto by position, so the three projection arrays and the three mapping blocks must be
 * changed together. Nothing here writes to the table.
 */
package jp.co.milarix.backup.repository;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.dto.HistoryDto;

public class HistoryRepository {
	/**
	 * queryNumEntries runs a count over the whole table and returns it as a long, 0 for an empty
	 * table.
	 */
	public static long count(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(
				db,
				"t_history");
	}
	
	public static long countByStorageType(SQLiteDatabase db, int storageType) {
		// The leading space keeps the clause apart once appended, giving for example "select
		// count(*) from t_history where <storage column>=?". The storage type goes in as a bind
		// argument converted to its decimal string, so 2 becomes "2".
		String where = " where " + HistoryColumns.STORAGE_TYPE.name + "=?";
		String sql = "select count(*) from "
				+ "t_history"
				+ where;
		return DatabaseUtils.longForQuery(db, sql, new String[] { String.valueOf(storageType) });
	}
	
	public static List<HistoryDto> listOrderByStartDateTimeDesc(SQLiteDatabase db) {
		// With no selection and the sort on START_DATETIME DESC, the newest run comes first; rows
		// with equal start times have no fixed relative order.
		Cursor cursor = db.query(
				"t_history",
				new String[] {
						HistoryColumns._ID.name,
						HistoryColumns.UID.name,
						HistoryColumns.STORAGE_TYPE.name,
						HistoryColumns.BACKUP_TYPE.name,
						HistoryColumns.SCHEDULE_FLAG.name,
						HistoryColumns.FILE_NAME.name,
						HistoryColumns.FILE_SIZE.name,
						HistoryColumns.START_DATETIME.name,
						HistoryColumns.ELAPSED_TIME.name,
						HistoryColumns.RESULT_FLAG.name,
						HistoryColumns.RESULT_MESSAGE.name,
						HistoryColumns.FILE_EXIST_FLAG.name,
						HistoryColumns.USE_INDEX_SERVER.name,
						HistoryColumns.SENT.name,
						HistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name,
				},
				null, null, null, null,
				HistoryColumns.START_DATETIME.name + " DESC");
		
		List<HistoryDto> returned = new ArrayList<HistoryDto>();
		try {
			while (cursor.moveToNext()) {
				HistoryDto dto = new HistoryDto();
				returned.add(dto);
				
				// Index 0 is _ID and 14 is ONLINE_STORAGE_ACCOUNT_NAME, matching the projection;
				// flag-like columns are read as int, while file size, start time and elapsed time
				// are read as long.
				int index = 0;
				dto.id = cursor.getLong(index++);
				dto.uid = cursor.getString(index++);
				dto.storageType = cursor.getInt(index++);
				dto.backupType = cursor.getInt(index++);
				dto.scheduleFlag = cursor.getInt(index++);
				dto.fileName = cursor.getString(index++);
				dto.fileSize = cursor.getLong(index++);
				dto.startDatetime = cursor.getLong(index++);
				dto.elapsedTime= cursor.getLong(index++);
				dto.resultFlag = cursor.getInt(index++);
				dto.resultMessage = cursor.getString(index++);
				dto.fileExistFlag = cursor.getInt(index++);
				dto.useIndexServer = cursor.getInt(index++);
				dto.sent = cursor.getInt(index++);
				dto.onlineStorageAccountName = cursor.getString(index++);
			}
		} finally {
			cursor.close();
		}
		return returned;
	}
	
	public static List<HistoryDto> listByStorageTypeOrderByStartDateTimeDesc(SQLiteDatabase db, int storageType) {
		// Same projection and ordering as listOrderByStartDateTimeDesc, limited to one storage
		// type passed as a bind argument; a type with no rows gives an empty list.
		Cursor cursor = db.query(
				"t_history",
				new String[] {
						HistoryColumns._ID.name,
						HistoryColumns.UID.name,
						HistoryColumns.STORAGE_TYPE.name,
						HistoryColumns.BACKUP_TYPE.name,
						HistoryColumns.SCHEDULE_FLAG.name,
						HistoryColumns.FILE_NAME.name,
						HistoryColumns.FILE_SIZE.name,
						HistoryColumns.START_DATETIME.name,
						HistoryColumns.ELAPSED_TIME.name,
						HistoryColumns.RESULT_FLAG.name,
						HistoryColumns.RESULT_MESSAGE.name,
						HistoryColumns.FILE_EXIST_FLAG.name,
						HistoryColumns.USE_INDEX_SERVER.name,
						HistoryColumns.SENT.name,
						HistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name,
				},
				HistoryColumns.STORAGE_TYPE.name + "=?",
				new String[] { String.valueOf(storageType) },
				null, null,
				HistoryColumns.START_DATETIME.name + " DESC");
		
		List<HistoryDto> returned = new ArrayList<HistoryDto>();
		try {
			while (cursor.moveToNext()) {
				HistoryDto dto = new HistoryDto();
				returned.add(dto);
				
				int index = 0;
				dto.id = cursor.getLong(index++);
				dto.uid = cursor.getString(index++);
				dto.storageType = cursor.getInt(index++);
				dto.backupType = cursor.getInt(index++);
				dto.scheduleFlag = cursor.getInt(index++);
				dto.fileName = cursor.getString(index++);
				dto.fileSize = cursor.getLong(index++);
				dto.startDatetime = cursor.getLong(index++);
				dto.elapsedTime= cursor.getLong(index++);
				dto.resultFlag = cursor.getInt(index++);
				dto.resultMessage = cursor.getString(index++);
				dto.fileExistFlag = cursor.getInt(index++);
				dto.useIndexServer = cursor.getInt(index++);
				dto.sent = cursor.getInt(index++);
				dto.onlineStorageAccountName = cursor.getString(index++);
			}
		} finally {
			cursor.close();
		}
		return returned;
	}

	/**
	 * Returns the first matching row, or null when none match; if several rows share the uid,
	 * which one comes first is not fixed because no order is given.
	 */
	public static HistoryDto findByUid(SQLiteDatabase db, String uid) {
		Cursor cursor = db.query(
				"t_history",
				new String[] {
						HistoryColumns._ID.name,
						HistoryColumns.UID.name,
						HistoryColumns.STORAGE_TYPE.name,
						HistoryColumns.BACKUP_TYPE.name,
						HistoryColumns.SCHEDULE_FLAG.name,
						HistoryColumns.FILE_NAME.name,
						HistoryColumns.FILE_SIZE.name,
						HistoryColumns.START_DATETIME.name,
						HistoryColumns.ELAPSED_TIME.name,
						HistoryColumns.RESULT_FLAG.name,
						HistoryColumns.RESULT_MESSAGE.name,
						HistoryColumns.FILE_EXIST_FLAG.name,
						HistoryColumns.USE_INDEX_SERVER.name,
						HistoryColumns.SENT.name,
						HistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name,
				},
				HistoryColumns.UID.name + "=?",
				new String[] { uid },
				null, null, null);
		
		try {
			if (cursor.moveToFirst()) {
				HistoryDto dto = new HistoryDto();
				
				int index = 0;
				dto.id = cursor.getLong(index++);
				dto.uid = cursor.getString(index++);
				dto.storageType = cursor.getInt(index++);
				dto.backupType = cursor.getInt(index++);
				dto.scheduleFlag = cursor.getInt(index++);
				dto.fileName = cursor.getString(index++);
				dto.fileSize = cursor.getLong(index++);
				dto.startDatetime = cursor.getLong(index++);
				dto.elapsedTime= cursor.getLong(index++);
				dto.resultFlag = cursor.getInt(index++);
				dto.resultMessage = cursor.getString(index++);
				dto.fileExistFlag = cursor.getInt(index++);
				dto.useIndexServer = cursor.getInt(index++);
				dto.sent = cursor.getInt(index++);
				dto.onlineStorageAccountName = cursor.getString(index++);

				// Returning from inside try still runs the finally block, so the cursor is closed
				// on both the found and the not-found path.
				return dto;
			}
		} finally {
			cursor.close();
		}
		
		return null;
	}
}
