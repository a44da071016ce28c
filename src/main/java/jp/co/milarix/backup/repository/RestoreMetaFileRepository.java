/*
 * Stores and reads rows of the t_restore_meta_file table, which keeps meta file records as
 * MetaFile objects. Rows go in one at a time through insert, come back per file type sorted by
 * EX_SERVICE_ID, and are counted or deleted either in full or per file type. Most column names are
 * taken from MetaFileColumns and only DELETE_FLAG comes from RestoreMetaFileColumns, so this table
 * must use the same column names as those definitions. Every method is static and works on a
 * database the caller opens and owns.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.columns.MetaFileColumns;
import jp.co.milarix.backup.columns.RestoreMetaFileColumns;
import jp.co.milarix.common.CursorUtils;

public class RestoreMetaFileRepository {
	/**
	 * Counts all rows, with no filter on file type.
	 */
	public static long count(SQLiteDatabase db) {
		long count = DatabaseUtils.queryNumEntries(db,
				"t_restore_meta_file");
		return count;
	}

	/**
	 * Counts rows of one file type. The value is passed as a bound argument, so FILE_TYPE 1 is
	 * sent as the string "1" for the ? in the where clause.
	 */
	public static long countByFileType(SQLiteDatabase db, int FILE_TYPE) {
		String andWhere = " where "
				+ MetaFileColumns.FILE_TYPE.name + "=?";
		String sql = "select count(*) from t_restore_meta_file"
				+ andWhere;
		long count = DatabaseUtils.longForQuery(db, sql,
				new String[] { String.valueOf(FILE_TYPE) });
		return count;

	}

	/**
	 * Inserts one row and returns its new row ID, raising SQLException if the database rejects it.
	 * DUMMY_FLAG and REST_FROM_ID are boxed, so null values are stored as SQL NULL.
	 */
	public static long insert(SQLiteDatabase db, long ID, long EX_SERVICE_ID,
			String LOCAL_PATH, String CLOUD_PATH, int FILE_TYPE,
			Integer DUMMY_FLAG, String FILE_NAME, long PRODUCTION_DATE,
			long FILE_SIZE, String FILE_COMPARE, String THUMBNAIL_DATA,
			String DEVICE_ID, String META_DATA1, String META_DATA2,
			String META_DATA3, String META_DATA4, String META_DATA5,
			String META_DATA6, String META_DATA7, String META_DATA8,
			String META_DATA9, String META_DATA10, int DELETE_FLAG,
			Long REST_FROM_ID) throws SQLException {
		ContentValues values = new ContentValues();
		values.put(MetaFileColumns.ID.name, ID);
		values.put(MetaFileColumns.EX_SERVICE_ID.name, EX_SERVICE_ID);
		values.put(MetaFileColumns.LOCAL_PATH.name, LOCAL_PATH);
		values.put(MetaFileColumns.CLOUD_PATH.name, CLOUD_PATH);
		values.put(MetaFileColumns.FILE_TYPE.name, FILE_TYPE);
		values.put(MetaFileColumns.DUMMY_FLAG.name, DUMMY_FLAG);
		values.put(MetaFileColumns.FILE_NAME.name, FILE_NAME);
		values.put(MetaFileColumns.PRODUCTION_DATE.name, PRODUCTION_DATE);
		values.put(MetaFileColumns.FILE_SIZE.name, FILE_SIZE);
		values.put(MetaFileColumns.FILE_COMPARE.name, FILE_COMPARE);
		values.put(MetaFileColumns.THUMBNAIL_DATA.name, THUMBNAIL_DATA);
		values.put(MetaFileColumns.DEVICE_ID.name, DEVICE_ID);
		values.put(MetaFileColumns.META_DATA1.name, META_DATA1);
		values.put(MetaFileColumns.META_DATA2.name, META_DATA2);
		values.put(MetaFileColumns.META_DATA3.name, META_DATA3);
		values.put(MetaFileColumns.META_DATA4.name, META_DATA4);
		values.put(MetaFileColumns.META_DATA5.name, META_DATA5);
		values.put(MetaFileColumns.META_DATA6.name, META_DATA6);
		values.put(MetaFileColumns.META_DATA7.name, META_DATA7);
		values.put(MetaFileColumns.META_DATA8.name, META_DATA8);
		values.put(MetaFileColumns.META_DATA9.name, META_DATA9);
		values.put(MetaFileColumns.META_DATA10.name, META_DATA10);
		values.put(RestoreMetaFileColumns.DELETE_FLAG.name, DELETE_FLAG);
		values.put(MetaFileColumns.REST_FROM_ID.name, REST_FROM_ID);

		long id = db.insertOrThrow("t_restore_meta_file", null, values);
		if (id == -1) {
			throw new SQLException("failed to insert");
		}
		return id;
	}

	/**
	 * Returns rows of one file type as new MetaFile objects ordered by EX_SERVICE_ID ascending, or
	 * an empty list when none match. The read order below must mirror the projection column for
	 * column.
	 */
	public static List<MetaFile> listByFileTypeOrderByExServiceIdAsc(SQLiteDatabase db, int FILE_TYPE) {
		Cursor c = db.query("t_restore_meta_file", new String[] {
				MetaFileColumns.ID.name, 
				MetaFileColumns.EX_SERVICE_ID.name,
				MetaFileColumns.LOCAL_PATH.name,
				MetaFileColumns.CLOUD_PATH.name,
				MetaFileColumns.FILE_TYPE.name,
				MetaFileColumns.DUMMY_FLAG.name,
				MetaFileColumns.FILE_NAME.name,
				MetaFileColumns.PRODUCTION_DATE.name,
				MetaFileColumns.FILE_SIZE.name,
				MetaFileColumns.FILE_COMPARE.name,
				MetaFileColumns.THUMBNAIL_DATA.name,
				MetaFileColumns.DEVICE_ID.name,
				MetaFileColumns.META_DATA1.name,
				MetaFileColumns.META_DATA2.name,
				MetaFileColumns.META_DATA3.name,
				MetaFileColumns.META_DATA4.name,
				MetaFileColumns.META_DATA5.name,
				MetaFileColumns.META_DATA6.name,
				MetaFileColumns.META_DATA7.name,
				MetaFileColumns.META_DATA8.name,
				MetaFileColumns.META_DATA9.name,
				MetaFileColumns.META_DATA10.name,
				RestoreMetaFileColumns.DELETE_FLAG.name,
				MetaFileColumns.REST_FROM_ID.name, },
				MetaFileColumns.FILE_TYPE.name + "=?",
				new String[] { String.valueOf(FILE_TYPE) }, null, null,
				MetaFileColumns.EX_SERVICE_ID.name + " asc");
		List<MetaFile> dtos = new ArrayList<MetaFile>();
		try {
			while (c.moveToNext()) {
				int columnIndex = 0;
				MetaFile dto = new MetaFile();
				dto.id = c.getLong(columnIndex++);
				dto.exServiceId = c.getLong(columnIndex++);
				dto.localPath = c.getString(columnIndex++);
				dto.cloudPath = c.getString(columnIndex++);
				dto.fileType = c.getInt(columnIndex++);
				// DUMMY_FLAG is read through CursorUtils.readInteger, matching the boxed Integer
				// used on insert.
				dto.dummyFlag = CursorUtils.readInteger(c, columnIndex++);
				dto.fileName = c.getString(columnIndex++);
				dto.productionDate = c.getLong(columnIndex++);
				dto.fileSize = c.getLong(columnIndex++);
				dto.fileCompare = c.getString(columnIndex++);
				dto.thumbnailData = c.getString(columnIndex++);
				dto.deviceId = c.getString(columnIndex++);
				dto.metaData1 = c.getString(columnIndex++);
				dto.metaData2 = c.getString(columnIndex++);
				dto.metaData3 = c.getString(columnIndex++);
				dto.metaData4 = c.getString(columnIndex++);
				dto.metaData5 = c.getString(columnIndex++);
				dto.metaData6 = c.getString(columnIndex++);
				dto.metaData7 = c.getString(columnIndex++);
				dto.metaData8 = c.getString(columnIndex++);
				dto.metaData9 = c.getString(columnIndex++);
				dto.metaData10 = c.getString(columnIndex++);
				dto.deleteFlag = c.getInt(columnIndex++);
				// getLong cannot signal NULL, so the column is checked first and a stored NULL
				// becomes null rather than a number.
				dto.restFromId = c.isNull(columnIndex) ? null : c
						.getLong(columnIndex);
				dtos.add(dto);
			}
		} finally {
			// The finally block closes the cursor even if building a MetaFile throws.
			c.close();
		}
		return dtos;
	}

	/**
	 * Passing null as the where clause deletes the whole table.
	 */
	public static int delete(SQLiteDatabase db) {
		return db.delete("t_restore_meta_file", null, null);

	}

	/**
	 * Deletes only rows of the given file type and returns how many were removed.
	 */
	public static int deleteByFileType(SQLiteDatabase db, int FILE_TYPE) {
		return db.delete("t_restore_meta_file",
				MetaFileColumns.FILE_TYPE.name + "=?",
				new String[] { String.valueOf(FILE_TYPE) });

	}

}
