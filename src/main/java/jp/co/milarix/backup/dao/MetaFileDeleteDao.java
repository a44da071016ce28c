/*
 * Records one id and file type in t_meta_file_delete per call, raising SQLException on any failed
 * insert and returning nothing.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.FileTypeTable;

/**
 * File削除処理用Dao
 *
 */
public class MetaFileDeleteDao {
	
	/**
	 * 
	 * @throws SQLException 追加に失敗した場合
	 */
	public static void insertMetaFileDelete(SQLiteDatabase db, long id, int fileType) {
		ContentValues values = new ContentValues();
        values.put(FileTypeTable.id.name, id);
        values.put(FileTypeTable.fileType.name, fileType);
        // The new row id is not kept; only the -1 outcome matters here.
        if (-1 == db.insertOrThrow("t_meta_file_delete", null, values)) {
            throw new SQLException("returned -1");
        }
	}

}
