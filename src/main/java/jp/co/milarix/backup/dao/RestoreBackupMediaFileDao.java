/*
 * Keeps a working set of media file records in t_restore_backup_media_file, using column names
 * from BackupMediaFileTable and returning rows as BackupChunk objects. Rows are added one at a
 * time, counted in total or per fileType, read back per fileType in ascending backupMediaFileId
 * order, and cleared either per fileType or all at once. The insert writes exactly the 23 columns
 * that the reader projects, so both lists and the reader's index mapping must change together.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.schema.BackupMediaFileTable;

public class RestoreBackupMediaFileDao {
	/**
	 * Counts every row regardless of fileType; an empty table gives 0.
	 */
	public static long countRestoreBackupMediaFiles(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db, "t_restore_backup_media_file");
	}

	/**
	 * Counts the rows of one fileType. For example, fileType 4 is bound as "4" into the count
	 * query, and no match returns 0.
	 */
	public static long countRestoreBackupMediaFilesByGroup(SQLiteDatabase db, int fileType) {
		String sql = "select count(*) from t_restore_backup_media_file"; 
		String where = " where " + BackupMediaFileTable.fileType.name + "=?";
		String params = String.valueOf(fileType);
		sql += where;
		return DatabaseUtils.longForQuery(db, sql, new String[] { params });
	}

	/**
	 * Inserts one record and returns its row id, putting each argument into the column of the same
	 * name.
	 */
	public static long insertRestoreBackupMediaFile(SQLiteDatabase db, long backupMediaFileId, String localPath,
			int fileType, String fileName, long productionDate, long fileSize, String contentType, String fileHash,
			String thumbnailData, String metaData1, String metaData2, String metaData3, String metaData4,
			String metaData5, String metaData6, String metaData7, String metaData8, String metaData9,
			String metaData10, int deleteFlag, String backupMediaUri, int directFlag, Long restFromId) {
		long newId;
		ContentValues values = new ContentValues();
        values.put(BackupMediaFileTable.backupMediaFileId.name, backupMediaFileId);
        values.put(BackupMediaFileTable.localPath.name, localPath);
        values.put(BackupMediaFileTable.fileType.name, fileType);
        values.put(BackupMediaFileTable.fileName.name, fileName);
        values.put(BackupMediaFileTable.productionDate.name, productionDate);
        values.put(BackupMediaFileTable.fileSize.name, fileSize);
        values.put(BackupMediaFileTable.contentType.name, contentType);
        values.put(BackupMediaFileTable.fileHash.name, fileHash);
        values.put(BackupMediaFileTable.thumbnailData.name, thumbnailData);
		values.put(BackupMediaFileTable.metaData1.name, metaData1);
		values.put(BackupMediaFileTable.metaData2.name, metaData2);
		values.put(BackupMediaFileTable.metaData3.name, metaData3);
		values.put(BackupMediaFileTable.metaData4.name, metaData4);
		values.put(BackupMediaFileTable.metaData5.name, metaData5);
		values.put(BackupMediaFileTable.metaData6.name, metaData6);
		values.put(BackupMediaFileTable.metaData7.name, metaData7);
		values.put(BackupMediaFileTable.metaData8.name, metaData8);
		values.put(BackupMediaFileTable.metaData9.name, metaData9);
		values.put(BackupMediaFileTable.metaData10.name, metaData10);
		values.put(BackupMediaFileTable.deleteFlag.name, deleteFlag);
		values.put(BackupMediaFileTable.backupMediaUri.name, backupMediaUri);
		values.put(BackupMediaFileTable.directFlag.name, directFlag);
		// restFromId is a boxed Long, so null is stored as SQL NULL, and the reader relies on this
		// to hand back null.
		values.put(BackupMediaFileTable.restFromId.name, restFromId);
		// insertOrThrow throws SQLException on failure, and the -1 check raises the same exception
		// type for the same outcome.
		newId = db.insertOrThrow("t_restore_backup_media_file", null, values);
        if (-1 == newId) {
            throw new SQLException("failed to insert");
        }
        return newId;
    }

	/**
	 * Deletes every row, using a null where clause, and returns the number removed.
	 */
	public static int deleteAllRestoreBackupMediaFiles(SQLiteDatabase db) {
		return db.delete("t_restore_backup_media_file", null, null);
	}

	/**
	 * Returns the rows of one fileType ordered by ascending backupMediaFileId; for example, ids 7,
	 * 3 and 12 come back as 3, 7, 12. No match gives an empty list.
	 */
	public static List<BackupChunk> findRestoreBackupMediaFiles(SQLiteDatabase db, int fileType) {
		Cursor c = db.query("t_restore_backup_media_file", new String[] {
				BackupMediaFileTable.backupMediaFileId.name,
				BackupMediaFileTable.localPath.name,
				BackupMediaFileTable.fileType.name,
				BackupMediaFileTable.fileName.name,
				BackupMediaFileTable.productionDate.name,
				BackupMediaFileTable.fileSize.name,
				BackupMediaFileTable.contentType.name,
				BackupMediaFileTable.fileHash.name,
				BackupMediaFileTable.thumbnailData.name, 
				BackupMediaFileTable.metaData1.name,
				BackupMediaFileTable.metaData2.name,
				BackupMediaFileTable.metaData3.name,
				BackupMediaFileTable.metaData4.name,
				BackupMediaFileTable.metaData5.name,
				BackupMediaFileTable.metaData6.name,
				BackupMediaFileTable.metaData7.name,
				BackupMediaFileTable.metaData8.name,
				BackupMediaFileTable.metaData9.name,
				BackupMediaFileTable.metaData10.name,
				BackupMediaFileTable.deleteFlag.name,
				BackupMediaFileTable.backupMediaUri.name,
				BackupMediaFileTable.directFlag.name,
				BackupMediaFileTable.restFromId.name
		}, 
		BackupMediaFileTable.fileType.name + "=?",
		new String[] { String.valueOf(fileType) }, 
		null, 
		null, 
		BackupMediaFileTable.backupMediaFileId.name + " asc");
		List<BackupChunk> contents = new ArrayList<BackupChunk>();
		// The cursor is closed in finally, even if reading a row throws part way through the loop.
		try {
			while (c.moveToNext()) {
				BackupChunk content = new BackupChunk();
				// Positions 0 to 22 follow the projection order, so inserting a column there
				// shifts every later index.
				content.backupMediaFileId = c.getLong(0);
				content.localPath = c.getString(1);
				content.fileType = c.getInt(2);
				content.fileName = c.getString(3);
				content.productionDate = c.getLong(4);
				content.fileSize = c.getLong(5);
				content.contentType = c.getString(6);
				content.fileHash = c.getString(7);
				content.thumbnailData = c.getString(8);
				content.metaData1 = c.getString(9);
				content.metaData2 = c.getString(10);
				content.metaData3 = c.getString(11);
				content.metaData4 = c.getString(12);
				content.metaData5 = c.getString(13);
				content.metaData6 = c.getString(14);
				content.metaData7 = c.getString(15);
				content.metaData8 = c.getString(16);
				content.metaData9 = c.getString(17);
				content.metaData10 = c.getString(18);
				content.deleteFlag = c.getInt(19);
				content.backupMediaUri = c.getString(20);
				content.directFlag = c.getInt(21);
				// getLong cannot return null, so isNull is checked first to keep a NULL restFromId
				// as a null Long instead of a number.
				content.restFromId = (c.isNull(22)) ? null : c.getLong(22);
				contents.add(content);
			}
		} finally {
			c.close();
		}
		return contents;
	}

	/**
	 * Deletes only the rows of the given fileType and returns how many were removed, leaving rows
	 * of other types in place.
	 */
	public static int deleteRestoreBackupMediaFilesByGroup(SQLiteDatabase db, int fileType) {
		return db.delete(
				"t_restore_backup_media_file",
				BackupMediaFileTable.fileType.name + "=?",
				new String[] { String.valueOf(fileType) });
	}
}
