/*
 * Reads and updates t_restore_audio, where each row is an audio entry with a selectedFlag column,
 * using column names from MediaEntryTable. Callers list the entries, then set selectedFlag either
 * for one entry by id or for every entry at once.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.RestoreAudioDto;
import jp.co.milarix.backup.schema.MediaEntryTable;

/**
 * Access to t_restore_audio. Rows are returned as RestoreAudioDto.
 */
public class RestoreAudioDao {

	/**
	 * Counts all rows of the table with no filter; an empty table gives 0.
	 */
	public static long countRestoreAudio(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db, "t_restore_audio");
	}

	/**
	 * Lists entries in ascending id order. The cursor count presizes the list, and the cursor is
	 * closed in finally.
	 */
	public static List<RestoreAudioDto> findRestoreAudios(SQLiteDatabase db) {
		Cursor c = db.query("t_restore_audio", new String[] {
				MediaEntryTable.id.name,
				MediaEntryTable.displayName.name,
				MediaEntryTable.entryName.name,
				MediaEntryTable.size.name,
				MediaEntryTable.selectedFlag.name,
				MediaEntryTable.entryExists.name }, 
				null, 
				null, 
				null, 
				null, MediaEntryTable.id.name);
		List<RestoreAudioDto> contents = new ArrayList<RestoreAudioDto>(c.getCount());
		try {
			while (c.moveToNext()) {
				RestoreAudioDto content = new RestoreAudioDto();
				content.id = c.getLong(0);
				content.displayName = c.getString(1);
				content.entryName = c.getString(2);
				content.size = c.getLong(3);
				content.selectedFlag = c.getInt(4);
				content.entryExists = c.getInt(5);
				contents.add(content);
			}
		} finally {
			c.close();
		}
		return contents;
	}

	/**
	 * Writes restoreStatus into selectedFlag for the row whose id is entryId and returns the
	 * number of rows changed, which is 0 for an unknown id.
	 */
	public static int updateRestoreAudioStatus(SQLiteDatabase db,
			long entryId, int restoreStatus) {
		ContentValues values = new ContentValues();
		values.put(MediaEntryTable.selectedFlag.name, restoreStatus);
		return db.update(
				"t_restore_audio",
				values,
				MediaEntryTable.id.name + "=?",
				new String[] { Long.toString(entryId) });
	}

	/**
	 * A null where clause and null arguments update every row, so the return value equals the
	 * table's row count.
	 */
	public static int updateAllRestoreAudioStatus(SQLiteDatabase db,
			int restoreStatus) {
		ContentValues values = new ContentValues();
		values.put(MediaEntryTable.selectedFlag.name, restoreStatus);
		return db.update(
				"t_restore_audio",
				values,
				null,
				null);
	}

}
