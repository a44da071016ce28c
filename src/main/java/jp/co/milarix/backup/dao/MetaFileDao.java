/*
 * Adds one row to t_meta_file per call, copying each argument into the BackupFileTable column of
 * the same name and returning the new row id.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.BackupFileTable;

/**
 * MetaFile用Dao
 *
 */
public class MetaFileDao {
	
	/**
	 * 新規レコード追加
	 *
	 * @param db Database
	 * @return the row ID of the newly inserted row
	 * <pre>
	 * -1なら、SQLExceptionをスロー
	 * </pre>
	 */
	public static long insertMetaFile(SQLiteDatabase db, long exServiceId, String localPath, String cloudPath, int fileType, int dummyFlag,
			String fileName, long productionDate, long fileSize, String fileCompare, String thumbnailData,
            String deviceId, String metaData1, String metaData2, String metaData3, String metaData4, String metaData5,
            String metaData6, String metaData7, String metaData8, String metaData9, String metaData10, Long restFromId) {
		
		// The initial 0 is never returned, because the insert below either assigns a real id or
		// throws.
		long newId = 0;
		ContentValues values = new ContentValues();
		// Values are stored as given; nothing here checks exServiceId or the paths against other
		// tables.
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
		// restFromId is a boxed Long, so null is stored as SQL NULL. The String arguments behave
		// the same way, so unused metaData slots may be passed as null.
		values.put(BackupFileTable.restFromId.name, restFromId);
		
		// insertOrThrow raises SQLException itself on a constraint or other insert failure, so the
		// -1 check below is a second guard for the same outcome.
		newId = db.insertOrThrow("t_meta_file", null, values);
		if (-1 == newId) {
			throw new SQLException("failed to insert");
		}
		
		return newId;
	}
}
