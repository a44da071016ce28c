/*
 * Stores and reads rows of the t_restore_backup_media_file table through static methods that each
 * take an open SQLiteDatabase from the caller, who keeps ownership of it and of any transaction.
 * Rows enter one at a time through insert. They are read back per file type as BackupMediaFileDto
 * objects ordered by BACKUP_MEDIA_FILE_ID, and are counted or removed either all at once or per
 * file type. Column names come from RestoreBackupMediaFileColumns. The class holds no state of its
 * own, so calls may come in any order.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.api.js3.dto.BackupMediaFileDto;
import jp.co.milarix.backup.columns.RestoreBackupMediaFileColumns;

public class RestoreBackupMediaFileRepository {
	/**
	 * Counts every row in the table without any filter, giving 0 for an empty table.
	 */
	public static long count(SQLiteDatabase db) {
		long count = DatabaseUtils.queryNumEntries(db,
				"t_restore_backup_media_file");
		return count;
	}

	/**
	 * Counts rows whose file type equals FILE_TYPE. The value is bound through the ? placeholder
	 * rather than spliced into the SQL, so for FILE_TYPE 3 the query runs with the single argument
	 * "3".
	 */
	public static long countByFileType(SQLiteDatabase db, int FILE_TYPE) {
		String andWhere = " where "
				+ RestoreBackupMediaFileColumns.FILE_TYPE.name + "=?";
		String sql = "select count(*) from t_restore_backup_media_file"
				+ andWhere;
		long count = DatabaseUtils.longForQuery(db, sql,
				new String[] { String.valueOf(FILE_TYPE) });
		return count;

	}

	/**
	 * Writes one row from the given values and returns its new row ID, and errors from the
	 * database surface as SQLException from insertOrThrow. REST_FROM_ID is boxed so that null is
	 * stored as SQL NULL, which listByFileTypeOrderByBackupMediaFileIdAsc turns back into null.
	 */
	public static long insert(SQLiteDatabase db, long BACKUP_MEDIA_FILE_ID,
			String LOCAL_PATH, int FILE_TYPE, String FILE_NAME,
			long PRODUCTION_DATE, long FILE_SIZE, String CONTENT_TYPE,
			String FILE_HASH, String THUMBNAIL_DATA, String META_DATA1,
			String META_DATA2, String META_DATA3, String META_DATA4,
			String META_DATA5, String META_DATA6, String META_DATA7,
			String META_DATA8, String META_DATA9, String META_DATA10,
			int DELETE_FLAG, String BACKUP_MEDIA_URI, int DIRECT_FLAG,
			Long REST_FROM_ID) throws SQLException {
		ContentValues values = new ContentValues();
		values.put(RestoreBackupMediaFileColumns.BACKUP_MEDIA_FILE_ID.name,
				BACKUP_MEDIA_FILE_ID);
		values.put(RestoreBackupMediaFileColumns.LOCAL_PATH.name, LOCAL_PATH);
		values.put(RestoreBackupMediaFileColumns.FILE_TYPE.name, FILE_TYPE);
		values.put(RestoreBackupMediaFileColumns.FILE_NAME.name, FILE_NAME);
		values.put(RestoreBackupMediaFileColumns.PRODUCTION_DATE.name,
				PRODUCTION_DATE);
		values.put(RestoreBackupMediaFileColumns.FILE_SIZE.name, FILE_SIZE);
		values.put(RestoreBackupMediaFileColumns.CONTENT_TYPE.name,
				CONTENT_TYPE);
		values.put(RestoreBackupMediaFileColumns.FILE_HASH.name, FILE_HASH);
		values.put(RestoreBackupMediaFileColumns.THUMBNAIL_DATA.name,
				THUMBNAIL_DATA);
		values.put(RestoreBackupMediaFileColumns.META_DATA1.name, META_DATA1);
		values.put(RestoreBackupMediaFileColumns.META_DATA2.name, META_DATA2);
		values.put(RestoreBackupMediaFileColumns.META_DATA3.name, META_DATA3);
		values.put(RestoreBackupMediaFileColumns.META_DATA4.name, META_DATA4);
		values.put(RestoreBackupMediaFileColumns.META_DATA5.name, META_DATA5);
		values.put(RestoreBackupMediaFileColumns.META_DATA6.name, META_DATA6);
		values.put(RestoreBackupMediaFileColumns.META_DATA7.name, META_DATA7);
		values.put(RestoreBackupMediaFileColumns.META_DATA8.name, META_DATA8);
		values.put(RestoreBackupMediaFileColumns.META_DATA9.name, META_DATA9);
		values.put(RestoreBackupMediaFileColumns.META_DATA10.name, META_DATA10);
		values.put(RestoreBackupMediaFileColumns.DELETE_FLAG.name, DELETE_FLAG);
		values.put(RestoreBackupMediaFileColumns.BACKUP_MEDIA_URI.name,
				BACKUP_MEDIA_URI);
		values.put(RestoreBackupMediaFileColumns.DIRECT_FLAG.name, DIRECT_FLAG);
		values.put(RestoreBackupMediaFileColumns.REST_FROM_ID.name, REST_FROM_ID);

		long id = db.insertOrThrow("t_restore_backup_media_file", null, values);
		if (id == -1) {
			throw new SQLException("failed to insert");
		}
		return id;
	}

	/**
	 * Returns every row of the given file type as a new BackupMediaFileDto, sorted by
	 * BACKUP_MEDIA_FILE_ID from smallest to largest, or an empty list when none match.
	 */
	public static List<BackupMediaFileDto> listByFileTypeOrderByBackupMediaFileIdAsc(
			SQLiteDatabase db, int FILE_TYPE) {
		Cursor c = db.query(
				"t_restore_backup_media_file",
				new String[] {
						RestoreBackupMediaFileColumns.BACKUP_MEDIA_FILE_ID.name,
						RestoreBackupMediaFileColumns.LOCAL_PATH.name,
						RestoreBackupMediaFileColumns.FILE_TYPE.name,
						RestoreBackupMediaFileColumns.FILE_NAME.name,
						RestoreBackupMediaFileColumns.PRODUCTION_DATE.name,
						RestoreBackupMediaFileColumns.FILE_SIZE.name,
						RestoreBackupMediaFileColumns.CONTENT_TYPE.name,
						RestoreBackupMediaFileColumns.FILE_HASH.name,
						RestoreBackupMediaFileColumns.THUMBNAIL_DATA.name,
						RestoreBackupMediaFileColumns.META_DATA1.name,
						RestoreBackupMediaFileColumns.META_DATA2.name,
						RestoreBackupMediaFileColumns.META_DATA3.name,
						RestoreBackupMediaFileColumns.META_DATA4.name,
						RestoreBackupMediaFileColumns.META_DATA5.name,
						RestoreBackupMediaFileColumns.META_DATA6.name,
						RestoreBackupMediaFileColumns.META_DATA7.name,
						RestoreBackupMediaFileColumns.META_DATA8.name,
						RestoreBackupMediaFileColumns.META_DATA9.name,
						RestoreBackupMediaFileColumns.META_DATA10.name,
						RestoreBackupMediaFileColumns.DELETE_FLAG.name,
						RestoreBackupMediaFileColumns.BACKUP_MEDIA_URI.name,
						RestoreBackupMediaFileColumns.DIRECT_FLAG.name,
						RestoreBackupMediaFileColumns.REST_FROM_ID.name, },
				RestoreBackupMediaFileColumns.FILE_TYPE.name + "=?",
				new String[] { String.valueOf(FILE_TYPE) }, null, null,
				RestoreBackupMediaFileColumns.BACKUP_MEDIA_FILE_ID.name
						+ " asc");
		List<BackupMediaFileDto> dtos = new ArrayList<BackupMediaFileDto>();
		try {
			// Reads go by position, so the order of the get calls must match the projection above.
			// Adding or moving a column in one place needs the same change in the other, or values
			// land in the wrong fields.
			while (c.moveToNext()) {
				int columnIndex = 0;
				BackupMediaFileDto dto = new BackupMediaFileDto();
				dto.backupMediaFileId = c.getLong(columnIndex++);
				dto.localPath = c.getString(columnIndex++);
				dto.fileType = c.getInt(columnIndex++);
				dto.fileName = c.getString(columnIndex++);
				dto.productionDate = c.getLong(columnIndex++);
				dto.fileSize = c.getLong(columnIndex++);
				dto.contentType = c.getString(columnIndex++);
				dto.fileHash = c.getString(columnIndex++);
				dto.thumbnailData = c.getString(columnIndex++);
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
				dto.backupMediaUri = c.getString(columnIndex++);
				dto.directFlag = c.getInt(columnIndex++);
				// REST_FROM_ID is the only column here tested for NULL, since getLong has no way
				// to report it; a stored NULL comes back as null, not 0.
				dto.restFromId = c.isNull(columnIndex) ? null : c
						.getLong(columnIndex);
				dtos.add(dto);
			}
		} finally {
			// Closing in finally releases the cursor even when a read throws partway through the
			// loop.
			c.close();
		}
		return dtos;
	}

	/**
	 * Removes every row of the table, because the where clause and its arguments are both null.
	 */
	public static int delete(SQLiteDatabase db) {
		return db.delete("t_restore_backup_media_file", null, null);

	}

	/**
	 * Removes only rows whose file type equals FILE_TYPE and returns how many were removed.
	 */
	public static int deleteByFileType(SQLiteDatabase db, int FILE_TYPE) {
		return db.delete("t_restore_backup_media_file",
				RestoreBackupMediaFileColumns.FILE_TYPE.name + "=?",
				new String[] { String.valueOf(FILE_TYPE) });

	}

}
