/*
 * Reads and updates the t_restore_image table through static methods that take an open
 * SQLiteDatabase owned by the caller. Whole rows are read, ordered by id, into RestoreImageDto
 * objects, and writes touch only the selected flag, for one id or for all rows.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.RestoreImageDto;
import jp.co.milarix.backup.schema.FileEntryTable;

/**
 * Static helpers over t_restore_image; rows are read back as RestoreImageDto.
 */
public class RestoreImageDao {
	public static long count(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db, "t_restore_image");
	}
	
	public static List<RestoreImageDto> getAll(SQLiteDatabase db) {
		Cursor c = db.query("t_restore_image", new String[]{
				FileEntryTable.id.name,
				FileEntryTable.displayName.name,
				FileEntryTable.entryName.name,
				FileEntryTable.size.name,
				FileEntryTable.selectedFlag.name,
				FileEntryTable.entryExists.name
				}, null, null, null, null, FileEntryTable.id.name);
		// Cursor indexes 0 to 5 must match the projection order above; closing in finally releases
		// the cursor even if reading a row throws.
		List<RestoreImageDto> entries = new ArrayList<RestoreImageDto>(c.getCount());
		try {
			while (c.moveToNext()) {
				RestoreImageDto e = new RestoreImageDto();
				e.id = c.getLong(0);
				e.displayName = c.getString(1);
				e.entryName = c.getString(2);
				e.size = c.getLong(3);
				e.selectedFlag = c.getInt(4);
				e.entryExists = c.getInt(5);
				entries.add(e);
			}
		} finally {
			c.close();
		}
		return entries;
	}
	
	/**
	 * The id is bound as a string parameter, and the return is the number of rows changed, 0 when
	 * the id is absent.
	 */
	public static int updateStatusById(SQLiteDatabase db, long id, int status) {
		ContentValues values = new ContentValues();
		values.put(FileEntryTable.selectedFlag.name, status);
		return db.update("t_restore_image", values, FileEntryTable.id.name + "=?", 
				new String[] {Long.toString(id)});
	}
	
	/**
	 * With a null where clause every row gets the new flag; the return counts them.
	 */
	public static int updateAllStatus(SQLiteDatabase db, int status) {
		ContentValues values = new ContentValues();
		values.put(FileEntryTable.selectedFlag.name, status);
		return db.update("t_restore_image", values, null, null);
	}

}
