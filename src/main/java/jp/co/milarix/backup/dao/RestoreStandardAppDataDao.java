/*
 * Reads and updates the restore list of standard app data held in t_restore_standard_app_data; no
 * row is inserted or deleted here. count and queryAll report the list, ordered by id, while
 * updateStatusById and updateAllStatus change only the selection flag, for one row or for all rows
 * at once. Column names come from DataGroupTable, with the flag column from SelectableEntryTable,
 * and each must exist in this table.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.RestoreStandardAppDataDto;
import jp.co.milarix.backup.schema.DataGroupTable;
import jp.co.milarix.backup.schema.SelectableEntryTable;

/**
 * 標準データ(アプリデータ)の復元アイテム一覧情報管理コントローラです。
 */
public class RestoreStandardAppDataDao {
	/**
	 * 復元アイテム一覧情報の件数を取得します。
	 * 
	 * @param db データベース
	 * @return 件数。
	 */
	public static long count(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db,
				"t_restore_standard_app_data");
	}

	/**
	 * 復元アイテム一覧情報を取得します。
	 * 
	 * @param db データベース。
	 * @return 取得した復元アイテム一覧情報を返します。
	 */
	public static List<RestoreStandardAppDataDto> queryAll(SQLiteDatabase db) {
		// Ordering by id keeps the list in a stable order between calls. The six columns are read
		// back by index 0 to 5 in the loop, so this array and the getters must change together.
		Cursor cursor = db.query("t_restore_standard_app_data",
				new String[] { DataGroupTable.id.name,
						DataGroupTable.dataType.name,
						DataGroupTable.displayName.name,
						DataGroupTable.dataCount.name,
						SelectableEntryTable.selectedFlag.name,
						DataGroupTable.entryExists.name, }, null, null,
				null, null, DataGroupTable.id.name);
		List<RestoreStandardAppDataDto> results = new ArrayList<RestoreStandardAppDataDto>();
		try {
			while (cursor.moveToNext()) {
				RestoreStandardAppDataDto dto = new RestoreStandardAppDataDto();
				dto.id = cursor.getLong(0);
				dto.dataType = cursor.getInt(1);
				dto.displayName = cursor.getString(2);
				dto.dataCount = cursor.getInt(3);
				dto.selectedFlag = cursor.getInt(4);
				// entryExists is read as an int, not a boolean.
				dto.entryExists = cursor.getInt(5);
				results.add(dto);
			}
		} finally {
			cursor.close();
		}
		return results;
	}

	/**
	 * 復元アイテム一覧情報の復元状況を更新します。
	 * 
	 * @param db データベース。
	 * @param id ID
	 * @param selectedFlag 復元状況。
	 * @return DBに更新されたレコード数。
	 */
	public static int updateStatusById(SQLiteDatabase db, long id,
			int selectedFlag) {
		ContentValues values = new ContentValues();
		values.put(SelectableEntryTable.selectedFlag.name, selectedFlag);

		// Returns 0 when no row has the given id, which lets callers tell a missing entry from a
		// changed one.
		return db.update("t_restore_standard_app_data", values,
				DataGroupTable.id.name + "=?",
				new String[] { Long.toString(id) });
	}

	/**
	 * 復元アイテム一覧情報の復元状況をすべて更新します。
	 * 
	 * @param db データベース。
	 * @param selectedFlag 復元状況。
	 * @return DBに更新されたレコード数。
	 */
	public static int updateAllStatus(SQLiteDatabase db, int selectedFlag) {
		ContentValues values = new ContentValues();
		values.put(SelectableEntryTable.selectedFlag.name, selectedFlag);

		// A null where clause applies the flag to every row, such as selecting or clearing all
		// entries in one call; the result is then the number of rows in the table.
		return db.update("t_restore_standard_app_data", values, null,
				null);
	}

}
