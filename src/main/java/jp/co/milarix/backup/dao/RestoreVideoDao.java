/*
 * Reads the video restore list in t_restore_video and toggles which entries are selected. count
 * gives the row count, queryAll maps rows ordered by id to RestoreVideoDto objects with display
 * name, entry name, size and flags, and the update methods set the selection flag for a single id
 * or for the whole table. No method here adds or removes rows.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.RestoreVideoDto;
import jp.co.milarix.backup.schema.ItemEntryTable;

/**
 * ビデオ復元アイテムコントローラー。
 */
public class RestoreVideoDao {
	/**
	 * 復元アイテム一覧情報の件数を取得します。
	 * 
	 * @param db データベース
	 * @return 件数。
	 */
	public static long count(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db,
				"t_restore_video");
	}

	/**
	 * 復元アイテム一覧情報を取得します。
	 * 
	 * @param db データベース。
	 * @return 取得した復元アイテム一覧情報を返します。
	 */
	public static List<RestoreVideoDto> queryAll(SQLiteDatabase db) {
		Cursor cursor = db.query("t_restore_video",
				new String[] { ItemEntryTable.id.name,
						ItemEntryTable.displayName.name,
						ItemEntryTable.entryName.name, ItemEntryTable.size.name,
						ItemEntryTable.selectedFlag.name,
						ItemEntryTable.entryExists.name, }, null, null, null,
				null, ItemEntryTable.id.name);
		// Presizing to getCount avoids regrowth while the loop adds one DTO per row.
		List<RestoreVideoDto> results = new ArrayList<RestoreVideoDto>(cursor
				.getCount());
		try {
			while (cursor.moveToNext()) {
				RestoreVideoDto dto = new RestoreVideoDto();
				dto.id = cursor.getLong(0);
				dto.displayName = cursor.getString(1);
				dto.entryName = cursor.getString(2);
				// Indexes 0 to 5 follow the projection above; size at index 3 is read as a
				// primitive long.
				dto.size = cursor.getLong(3);
				dto.selectedFlag = cursor.getInt(4);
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
		values.put(ItemEntryTable.selectedFlag.name,
				selectedFlag);

		// Returns the number of rows changed, 0 if no entry has this id.
		return db.update("t_restore_video", values,
				ItemEntryTable.id.name + "=?",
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
		values.put(ItemEntryTable.selectedFlag.name,
				selectedFlag);

		// A null where clause sets the flag on all rows, for example selecting every video at
		// once.
		return db.update("t_restore_video", values, null,
				null);
	}
}
