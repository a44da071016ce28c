/*
 * Reads and updates the t_restore_document table, whose rows carry a display name, entry name,
 * size, selection flag and entry-exists flag. listOrderById loads them all as RestoreDocumentDto
 * objects, and the two update methods change only the selection flag, either for one row by ID or
 * for every row at once.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.RestoreDocumentColumns;
import jp.co.milarix.backup.dto.RestoreDocumentDto;

public class RestoreDocumentRepository {
	public static long count(SQLiteDatabase db) {
		long count = DatabaseUtils.queryNumEntries(db, "t_restore_document");
		return count;

	}

	/**
	 * Loads every row ordered by _ID ascending. The list is sized from the cursor's row count, and
	 * each field is read by its position in the projection, so the projection and the reads must
	 * change together.
	 */
	public static List<RestoreDocumentDto> listOrderById(SQLiteDatabase db) {
		Cursor c = db.query("t_restore_document", new String[] {
				RestoreDocumentColumns._ID.name,
				RestoreDocumentColumns.DISPLAY_NAME.name,
				RestoreDocumentColumns.ENTRY_NAME.name,
				RestoreDocumentColumns.SIZE.name,
				RestoreDocumentColumns.SELECTED_FLAG.name,
				RestoreDocumentColumns.ENTRY_EXISTS.name }, null, null, null,
				null, RestoreDocumentColumns._ID.name);
		List<RestoreDocumentDto> dtos = new ArrayList<RestoreDocumentDto>(
				c.getCount());
		try {
			while (c.moveToNext()) {
				int columnIndex = 0;
				RestoreDocumentDto dto = new RestoreDocumentDto();
				dto.id = c.getLong(columnIndex++);
				dto.displayName = c.getString(columnIndex++);
				dto.entryName = c.getString(columnIndex++);
				dto.size = c.getLong(columnIndex++);
				dto.selectedFlag = c.getInt(columnIndex++);
				dto.entryExists = c.getInt(columnIndex++);
				dtos.add(dto);
			}
		} finally {
			c.close();
		}
		return dtos;
	}

	public static int updateSelectedFlagById(SQLiteDatabase db, long ID,
			int SELECTED_FLAG) {
		ContentValues values = new ContentValues();
		values.put(RestoreDocumentColumns.SELECTED_FLAG.name, SELECTED_FLAG);

		String where = RestoreDocumentColumns._ID.name + "=?";
		String[] whereValues = new String[] { Long.toString(ID) };
		// Returns the number of rows changed, which is 0 when no row has that ID.
		int count = db.update("t_restore_document", values, where, whereValues);
		return count;
	}

	public static int updateSelectedFlag(SQLiteDatabase db, int SELECTED_FLAG) {
		ContentValues values = new ContentValues();
		values.put(RestoreDocumentColumns.SELECTED_FLAG.name, SELECTED_FLAG);

		// A null where clause writes SELECTED_FLAG into every row, and the count returned is the
		// number of rows updated.
		int count = db.update("t_restore_document", values, null, null);
		return count;
	}

}
