/*
 * Records a deletion entry in t_meta_file_delete holding an ID and a file type; insert returns
 * nothing and throws SQLException on failure, including a -1 result from insertOrThrow.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.columns.MetaFileDeleteColumns;

public class MetaFileDeleteRepository {
	public static void insert(
			SQLiteDatabase db,
			long id,
			int fileType) throws SQLException {
		ContentValues v = new ContentValues();
		v.put(MetaFileDeleteColumns.ID.name, id);
		v.put(MetaFileDeleteColumns.FILE_TYPE.name, fileType);
		if(-1 == db.insertOrThrow("t_meta_file_delete", null, v)) {
			throw new SQLException("returned -1");
		}
	}
}
