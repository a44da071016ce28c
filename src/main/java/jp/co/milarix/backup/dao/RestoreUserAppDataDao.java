/*
 * Reads the restore list of user applications in t_restore_user_app_data and changes which entries
 * are selected. count returns the row count, queryAll maps each row, ordered by id, to a
 * RestoreUserAppDataDto including its package name, and the two update methods set the selection
 * flag for one id or for every row. Rows are never inserted or deleted here, and callers own the
 * database handle.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.RestoreUserAppDataDto;
import jp.co.milarix.backup.schema.PackageSummaryTable;

/**
 * 復元アイテムコントローラー。
 */
public class RestoreUserAppDataDao {
	/**
	 * 復元アイテム一覧情報の件数を取得します。
	 * 
	 * @param db データベース
	 * @return 件数。
	 */
	public static long count(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db,
				"t_restore_user_app_data");
	}

	/**
	 * 復元アイテム一覧情報を取得します。
	 * 
	 * @param db データベース。
	 * @return 取得した復元アイテム一覧情報を返します。
	 */
	public static List<RestoreUserAppDataDto> queryAll(SQLiteDatabase db) {
		Cursor cursor = db.query("t_restore_user_app_data",
				new String[] { PackageSummaryTable.id.name,
						PackageSummaryTable.displayName.name,
						PackageSummaryTable.dataCount.name,
						PackageSummaryTable.selectedFlag.name,
						PackageSummaryTable.entryExists.name,
						PackageSummaryTable.packageName.name, }, null, null,
				null, null, PackageSummaryTable.id.name);
		// The list is sized to the cursor's row count up front, so adding each row does not grow
		// the backing array.
		List<RestoreUserAppDataDto> results = new ArrayList<RestoreUserAppDataDto>(cursor
				.getCount());
		try {
			while (cursor.moveToNext()) {
				RestoreUserAppDataDto dto = new RestoreUserAppDataDto();
				dto.id = cursor.getLong(0);
				dto.displayName = cursor.getString(1);
				dto.dataCount = cursor.getInt(2);
				dto.selectedFlag = cursor.getInt(3);
				dto.entryExists = cursor.getInt(4);
				// packageName is the last projected column, index 5; the read order follows the
				// projection array, not the order of the DTO fields.
				dto.packageName = cursor.getString(5);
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
		values.put(PackageSummaryTable.selectedFlag.name,
				selectedFlag);

		// Matches on id only; an id with no row changes nothing and returns 0.
		return db.update("t_restore_user_app_data",
				values, PackageSummaryTable.id.name + "=?",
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
		values.put(PackageSummaryTable.selectedFlag.name,
				selectedFlag);

		// With no where clause, every row gets the same flag, and the return value equals the
		// table's row count.
		return db.update("t_restore_user_app_data",
				values, null, null);
	}

}
