/*
 * Keeps a list of thumbnail files in t_registered_thumbnail: insert adds a name, local path and
 * size and returns the row ID, and list reads every row back as RegisteredThumbnailDto objects.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.RegisteredThumbnailColumns;
import jp.co.milarix.backup.dto.RegisteredThumbnailDto;

public class RegisteredThumbnailRepository {
	public static long insert(
			SQLiteDatabase db,
			String fileName,
			String localPath,
			long fileSize) {
		ContentValues v = new ContentValues();
		v.put(RegisteredThumbnailColumns.FILE_NAME.name, fileName);
		v.put(RegisteredThumbnailColumns.LOCAL_PATH.name, localPath);
		v.put(RegisteredThumbnailColumns.FILE_SIZE.name, fileSize);

		// Failure surfaces as SQLException, either from insertOrThrow itself or from the -1 check.
		// No duplicate check is made here, so the same path given twice is inserted twice unless
		// the table itself refuses it.
		long returned = db.insertOrThrow("t_registered_thumbnail", null, v);
		if(-1 == returned) throw new SQLException("failed to insert");
		return returned;
	}
	
	public static List<RegisteredThumbnailDto> list(SQLiteDatabase db) {
		Cursor cursor = db.query(
				"t_registered_thumbnail",
				new String[] {
					RegisteredThumbnailColumns._ID.name,
					RegisteredThumbnailColumns.FILE_NAME.name,
					RegisteredThumbnailColumns.LOCAL_PATH.name,
					RegisteredThumbnailColumns.FILE_SIZE.name,
				},
				null, null, null, null, null);
		
		List<RegisteredThumbnailDto> returned = new ArrayList<RegisteredThumbnailDto>();
		try {
			while (cursor.moveToNext()) {
				RegisteredThumbnailDto dto = new RegisteredThumbnailDto();
				returned.add(dto);
				
				// Reads by position in projection order; list has no selection or sort, so it
				// returns all rows in no fixed order.
				int index = 0;
				dto._id = cursor.getLong(index++);
				dto.fileName = cursor.getString(index++);
				dto.localPath = cursor.getString(index++);
				dto.fileSize = cursor.getLong(index++);
			}
		} finally {
			cursor.close();
		}
		return returned;
	}
}
