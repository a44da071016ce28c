/*
 * Reads and updates the t_restore_document table through static methods, each taking an open
 * SQLiteDatabase that the caller keeps ownership of. Rows are read in full, ordered by id, into
 * RestoreDocumentDto objects. The only column ever written is the selected flag, either for one id
 * or for every row.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.RestoreDocumentDto;
import jp.co.milarix.backup.schema.DocumentEntryTable;

/**
 * Static helpers over t_restore_document; every row read back becomes a RestoreDocumentDto.
 */
public class RestoreDocumentDao {

	public static long count(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db, "t_restore_document");
	}
	
	public static List<RestoreDocumentDto> getAll(SQLiteDatabase db) {
		Cursor c = db.query("t_restore_document", new String[]{
				DocumentEntryTable.id.name,
				DocumentEntryTable.displayName.name,
				DocumentEntryTable.entryName.name,
				DocumentEntryTable.size.name,
				DocumentEntryTable.selectedFlag.name,
				DocumentEntryTable.entryExists.name
				}, null, null, null, null, DocumentEntryTable.id.name);
		// Indexes 0 to 5 below follow the projection order above, so adding or reordering a column
		// means changing both places; the cursor is closed in finally even when a getter throws.
		List<RestoreDocumentDto> entries = new ArrayList<RestoreDocumentDto>(c.getCount());
		try {
			while (c.moveToNext()) {
				RestoreDocumentDto e = new RestoreDocumentDto();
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
	 * Returns how many rows changed, 0 when no row has that id; the id is bound as text, e.g. 42
	 * becomes "42".
	 */
	public static int updateStatusById(SQLiteDatabase db, long id, int status) {
		ContentValues values = new ContentValues();
		values.put(DocumentEntryTable.selectedFlag.name, status);
		return db.update("t_restore_document", values, DocumentEntryTable.id.name + "=?", 
				new String[] {Long.toString(id)});
	}
	
	/**
	 * A null where clause sets the flag on every row in the table.
	 */
	public static int updateAllStatus(SQLiteDatabase db, int status) {
		ContentValues values = new ContentValues();
		values.put(DocumentEntryTable.selectedFlag.name, status);
		return db.update("t_restore_document", values, null, null);
	}
}
