/*
 * Stores and reads back restore metadata rows in t_restore_meta_file, whose columns are named by
 * BackupFileTable plus the delete flag column from DeletedBackupFileTable. insert writes one row
 * from 24 values, getByFileType reads the rows of one file type back as MetaFile objects, and the
 * count and delete methods work either on the whole table or on one file type. Every method takes
 * an open SQLiteDatabase that the caller owns.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.schema.BackupFileTable;
import jp.co.milarix.backup.schema.DeletedBackupFileTable;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.common.CursorUtils;

public class RestoreMetaFileDao {
	public static long countAll(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db,
				"t_restore_meta_file");
	}
	
	public static long countByFileType(SQLiteDatabase db, int fileType) {
		// Assembles "select count(*) from t_restore_meta_file where <fileType column>=?"; the type
		// is bound as a string, e.g. 2 gives "2", and longForQuery returns the single count value.
		String sql = " " + "where" + " " + BackupFileTable.fileType.name + "=?";
		sql = "select"+" "+"count(*)"+" "+"from"+" "+"t_restore_meta_file"+sql;
		return DatabaseUtils.longForQuery(db, sql, new String[] { String.valueOf(fileType) });
	}

	/**
	 * The caller supplies id, so it is stored as given; dummyFlag and restFromId are boxed, so a
	 * null can be passed and is stored as SQL NULL in those columns.
	 */
	public static long insert(SQLiteDatabase db, long id, long exServiceId,
			String localPath, String cloudPath, int fileType, Integer dummyFlag,
			String fileName, long productionDate, long fileSize, String fileCompare,
			String thumbnailData, String deviceId, String metaData1, String metaData2,
			String metaData3, String metaData4, String metaData5, String metaData6,
			String metaData7, String metaData8, String metaData9, String metaData10,
			int deleteFlag, Long restFromId) {

		ContentValues values = new ContentValues();
		values.put(BackupFileTable.id.name, id);
		values.put(BackupFileTable.exServiceId.name, exServiceId);
		values.put(BackupFileTable.localPath.name, localPath);
		values.put(BackupFileTable.cloudPath.name, cloudPath);
		values.put(BackupFileTable.fileType.name, fileType);
		values.put(BackupFileTable.dummyFlag.name, dummyFlag);
		values.put(BackupFileTable.fileName.name, fileName);
		values.put(BackupFileTable.productionDate.name, productionDate);
		values.put(BackupFileTable.fileSize.name, fileSize);
		values.put(BackupFileTable.fileCompare.name, fileCompare);
		values.put(BackupFileTable.thumbnailData.name, thumbnailData);
		values.put(BackupFileTable.deviceId.name, deviceId);
		values.put(BackupFileTable.metaData1.name, metaData1);
		values.put(BackupFileTable.metaData2.name, metaData2);
		values.put(BackupFileTable.metaData3.name, metaData3);
		values.put(BackupFileTable.metaData4.name, metaData4);
		values.put(BackupFileTable.metaData5.name, metaData5);
		values.put(BackupFileTable.metaData6.name, metaData6);
		values.put(BackupFileTable.metaData7.name, metaData7);
		values.put(BackupFileTable.metaData8.name, metaData8);
		values.put(BackupFileTable.metaData9.name, metaData9);
		values.put(BackupFileTable.metaData10.name, metaData10);
		values.put(DeletedBackupFileTable.deleteFlag.name, deleteFlag);
		values.put(BackupFileTable.restFromId.name, restFromId);

		// insertOrThrow raises SQLException when the insert fails; on success the new row id is
		// passed back to the caller.
		long rowId = db.insertOrThrow("t_restore_meta_file", null,
				values);
		if (rowId == -1) {
			throw new SQLException("failed to insert");
		}
		return rowId;
	}
	
	/**
	 * Rows come back ordered by exServiceId ascending, and each cursor index below matches its
	 * place in the projection, 0 through 23.
	 */
	public static List<MetaFile> getByFileType(SQLiteDatabase db, int fileType) {
		List<MetaFile> results = new ArrayList<MetaFile>();
		Cursor c = db.query("t_restore_meta_file", new String[] {
				BackupFileTable.id.name, BackupFileTable.exServiceId.name,
				BackupFileTable.localPath.name, BackupFileTable.cloudPath.name,
				BackupFileTable.fileType.name, BackupFileTable.dummyFlag.name,
				BackupFileTable.fileName.name, BackupFileTable.productionDate.name,
				BackupFileTable.fileSize.name, BackupFileTable.fileCompare.name,
				BackupFileTable.thumbnailData.name,
				BackupFileTable.deviceId.name, BackupFileTable.metaData1.name,
				BackupFileTable.metaData2.name, BackupFileTable.metaData3.name,
				BackupFileTable.metaData4.name, BackupFileTable.metaData5.name,
				BackupFileTable.metaData6.name, BackupFileTable.metaData7.name,
				BackupFileTable.metaData8.name, BackupFileTable.metaData9.name,
				BackupFileTable.metaData10.name, 
				DeletedBackupFileTable.deleteFlag.name, BackupFileTable.restFromId.name }, 
				BackupFileTable.fileType.name + "=?", new String[]{String.valueOf(fileType)}, 
				null, null, BackupFileTable.exServiceId.name + " asc");
		try {
			while (c.moveToNext()) {
				MetaFile values = new MetaFile();
				values.id = c.getLong(0);
				values.exServiceId = c.getLong(1);
				values.localPath = c.getString(2);
				values.cloudPath = c.getString(3);
				values.fileType = c.getInt(4);
				// The dummy flag column is converted through CursorUtils.getBoolean, while every
				// other numeric column is read with getLong or getInt.
				values.dummyFlag = CursorUtils.getBoolean(c, 5);
				values.fileName = c.getString(6);
				values.productionDate = c.getLong(7);
				values.fileSize = c.getLong(8);
				values.fileCompare = c.getString(9);
				values.thumbnailData = c.getString(10);
				values.deviceId = c.getString(11);
				values.metaData1 = c.getString(12);
				values.metaData2 = c.getString(13);
				values.metaData3 = c.getString(14);
				values.metaData4 = c.getString(15);
				values.metaData5 = c.getString(16);
				values.metaData6 = c.getString(17);
				values.metaData7 = c.getString(18);
				values.metaData8 = c.getString(19);
				values.metaData9 = c.getString(20);
				values.metaData10 = c.getString(21);
				values.deleteFlag = c.getInt(22);
				// getLong cannot carry a null, so isNull is checked first to keep an absent
				// restFromId as null instead of a number.
				if (c.isNull(23)) {
					values.restFromId = null;
				} else {
					values.restFromId = c.getLong(23);
				}
				results.add(values);
			}
		} finally {
			c.close();
		}
		return results;
	}
	
	/**
	 * A null where clause clears the whole table; the return is the number of rows removed.
	 */
	public static int deleteAll(SQLiteDatabase db) {
		return db.delete("t_restore_meta_file", null, null);
	}
	
	public static int deleteByFileType(SQLiteDatabase db, int fileType) {
		// Removes only rows whose file type equals the argument, bound as a string; rows of other
		// types stay in place.
		String whereCaluse = BackupFileTable.fileType.name + "=?";
		return db.delete("t_restore_meta_file", whereCaluse, new String[]{String.valueOf(fileType)});
	}
}
