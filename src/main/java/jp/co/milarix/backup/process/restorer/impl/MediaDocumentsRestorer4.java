/*
 * Restores the document entries selected in t_restore_document through AbstractMediaRestorer4, but
 * records no id mapping because saveRestoringMapping does nothing.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.schema.DocumentEntryTable;
import jp.co.milarix.backup.process.restorer.MediaDocumentsRestorer;

public class MediaDocumentsRestorer4 extends AbstractMediaRestorer4 implements MediaDocumentsRestorer {

	@Override
	protected void saveRestoringMapping(RestoreContext task, String entryName, String restoreFilePath) {
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		// Available on API level FROYO (8) and later.
		return Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT;
	}
	
	@Override
	protected Cursor querySelectedEntry(RestoreContext task) {
		SQLiteDatabase db = task.getInternalDatabase();
		// Only entries whose selectedFlag is 1 are returned, with entry name, display name and
		// size.
		return db.query(
				"t_restore_document",
				new String[] {
						DocumentEntryTable.entryName.name,
						DocumentEntryTable.displayName.name,
						DocumentEntryTable.size.name },
				DocumentEntryTable.selectedFlag.name + " = ?",
				new String[] { String.valueOf(1) },
						null, null, null);
	}
	
	@Override
	protected String getMediaTypeName() {
		return "document";
	}
}
