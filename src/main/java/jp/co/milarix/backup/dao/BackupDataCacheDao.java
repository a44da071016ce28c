/*
 * Caches per-type data counts in t_backup_data_cache, grouped by a data group type. insert stores
 * one count for a group and data type pair, queryByType reads all counts of one group, and
 * deleteByType clears one group. A group's cache is therefore refreshed by deleting it and
 * inserting its new counts, without touching rows of other groups.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.BackupDataCacheDto;
import jp.co.milarix.backup.schema.DataGroupCount;

/**
 * バックアップデータ件数キャッシュ管理コントローラです。
 */
public class BackupDataCacheDao {
	/**
	 * データ件数キャッシュを登録します。
	 * 
	 * @param db データベース。
	 * @param dataGroupType データグループ種別。
	 * @param dataType データ種別。
	 * @param count 件数。
	 * @return IDの値。
	 */
	public static long insert(SQLiteDatabase db, int dataGroupType,
			int dataType, int count) {

		ContentValues values = new ContentValues();
		values.put(DataGroupCount.dataGroupType.name, dataGroupType);
		values.put(DataGroupCount.dataType.name, dataType);
		values.put(DataGroupCount.count.name, count);

		// insertOrThrow together with the -1 test below makes any failed write end in
		// SQLException.
		long id = db.insertOrThrow("t_backup_data_cache", null,
				values);
		if (id == -1) {
			throw new SQLException("failed to insert");
		}
		return id;
	}

	/**
	 * 指定したデータグループ種別のデータ件数キャッシュを取得します。
	 * 
	 * @param db データベース。
	 * @param dataGroupType データグループ種別。
	 * @return 取得したデータ件数キャッシュを返します。
	 */
	public static List<BackupDataCacheDto> queryByType(SQLiteDatabase db,
			int dataGroupType) {
		// The group type is bound as a string argument instead of being joined into the SQL; a
		// dataGroupType of 3 becomes the argument "3" for the single placeholder.
		Cursor cursor = db.query("t_backup_data_cache",
				new String[] { DataGroupCount.rowId.name,
						DataGroupCount.dataGroupType.name,
						DataGroupCount.dataType.name,
						DataGroupCount.count.name }, DataGroupCount.dataGroupType.name
						+ "=?", new String[] { Integer
						.toString(dataGroupType) }, null, null, null);
		List<BackupDataCacheDto> results = new ArrayList<BackupDataCacheDto>();
		try {
			while (cursor.moveToNext()) {
				BackupDataCacheDto dto = new BackupDataCacheDto();
				dto.id = cursor.getLong(0);
				dto.dataGroupType = cursor.getInt(1);
				// The dataType column is stored in the DTO's groupType field.
				dto.groupType = cursor.getInt(2);
				dto.count = cursor.getInt(3);

				results.add(dto);
			}
		} finally {
			cursor.close();
		}

		return results;
	}

	/**
	 * 指定したデータグループ種別のデータ件数キャッシュを削除します。
	 * 
	 * @param db データベース。
	 * @param dataGroupType データグループ種別。
	 * @return 削除されたレコード数。
	 */
	public static int deleteByType(SQLiteDatabase db, int dataGroupType) {
		// Only rows of the given group are removed; other groups keep their cached counts.
		return db.delete("t_backup_data_cache",
				DataGroupCount.dataGroupType.name + "=?",
				new String[] { Integer.toString(dataGroupType) });
	}

}
