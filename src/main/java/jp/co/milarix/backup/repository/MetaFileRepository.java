/*
 * Writes one metadata row per file to t_meta_file and returns the new row ID, throwing
 * SQLException when the insert fails. Each parameter goes into the column of the matching name, so
 * the caller decides every value, including the ten free-form metadata strings.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.columns.MetaFileColumns;

public class MetaFileRepository {
	/**
	 * Most parameters are adjacent Strings, so passing them in the wrong order compiles and
	 * silently fills the wrong columns. Null String values and a null restFromId are stored as SQL
	 * NULL.
	 */
	public static long insert(
	        SQLiteDatabase db,
	        long exServiceId,
	        String localPath, 
	        String cloudPath, 
	        int fileType, 
	        int dummyFlag, 
	        String fileName, 
	        long productionDate, 
	        long fileSize, 
	        String fileCompare,
	        String thumbnailData,
	        String deviceId,
	        String metaData1,
	        String metaData2,
	        String metaData3,
	        String metaData4,
	        String metaData5,
	        String metaData6,
	        String metaData7,
	        String metaData8,
	        String metaData9,
	        String metaData10,
	        Long restFromId) {
		ContentValues v = new ContentValues();
		v.put(MetaFileColumns.EX_SERVICE_ID.name, exServiceId);
		v.put(MetaFileColumns.LOCAL_PATH.name, localPath);
		v.put(MetaFileColumns.CLOUD_PATH.name, cloudPath);
		v.put(MetaFileColumns.FILE_TYPE.name, fileType);
		v.put(MetaFileColumns.DUMMY_FLAG.name, dummyFlag);
		v.put(MetaFileColumns.FILE_NAME.name, fileName);
		v.put(MetaFileColumns.PRODUCTION_DATE.name, productionDate);
		v.put(MetaFileColumns.FILE_SIZE.name, fileSize);
		v.put(MetaFileColumns.FILE_COMPARE.name, fileCompare);
		v.put(MetaFileColumns.THUMBNAIL_DATA.name, thumbnailData);
		v.put(MetaFileColumns.DEVICE_ID.name, deviceId);
		v.put(MetaFileColumns.META_DATA1.name, metaData1);
		v.put(MetaFileColumns.META_DATA2.name, metaData2);
		v.put(MetaFileColumns.META_DATA3.name, metaData3);
		v.put(MetaFileColumns.META_DATA4.name, metaData4);
		v.put(MetaFileColumns.META_DATA5.name, metaData5);
		v.put(MetaFileColumns.META_DATA6.name, metaData6);
		v.put(MetaFileColumns.META_DATA7.name, metaData7);
		v.put(MetaFileColumns.META_DATA8.name, metaData8);
		v.put(MetaFileColumns.META_DATA9.name, metaData9);
		v.put(MetaFileColumns.META_DATA10.name, metaData10);
		v.put(MetaFileColumns.REST_FROM_ID.name, restFromId);
		// A -1 return is turned into SQLException, so any value returned is a row ID.
		long returned = db.insertOrThrow("t_meta_file", null, v);
		if(-1 == returned) throw new SQLException("failed to insert");
		return returned;
	}
}
