/*
 * Copies home-screen shortcut rows from a subclass-supplied cursor into the temporary database's
 * home_shortcuts table, tagging each row with the backup id. extract maps rows through
 * ExtendedMediaCursorMapping and reports started with the row count, one processed per row, then
 * finished. Canceled or errored ends the run early. count and isAvailable reuse the same query and
 * close the cursor.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;
import jp.co.milarix.backup.process.media.columns.FavoritesColumns;

public abstract class BasicHomeShortcutsExtractor extends AbstractExtractor
		implements HomeShortcutsExtractor {

	@Override
	public void extract(BackupContext op) {
		Cursor c = query(op);
		try {
			op.getProgressCallback().started(c.getCount());
			ExtendedMediaCursorMapping home_shortcut =
				new ExtendedMediaCursorMapping(c,1);
			ContentValues values = new ContentValues();
			while (home_shortcut.moveToNext()) {
				if (op.isCancelRequested()) {
					op.getProgressCallback().canceled();
					return;
				}
				
                // processed sits in finally, so a failed insert still counts its row before the
                // error reaches the outer catch.
                try {
    				values.clear();
    				home_shortcut.fillValues(values);
    				values.put(FavoritesColumns.BACKUP_ID.name,op.getBackupId());
    				op.getTemporaryDatabase().insertOrThrow(
    					"home_shortcuts",
    					null,
    					values
    				);
                } finally {
				    op.getProgressCallback().processed();
                }
			}
		}catch(RuntimeException e){
			op.getProgressCallback().errored(e);
			logError(e);
			throw e;
		}finally{
			// Closing here covers normal end, cancel and exceptions.
			c.close();
		}
		op.getProgressCallback().finished();
	}
	
	protected abstract Cursor query(Context c);

	@Override
	public int count(Context context) {
		Cursor c = query(context);
		// The cursor is released in finally after getCount is read.
		try{
			return c.getCount();
		}finally{
			c.close();
		}
	}

	@Override
	public boolean isAvailable(Context context) {
        // A null cursor or any exception from query means unavailable; any cursor, even one with
        // no rows, means available.
        try {
            Cursor c = query(context);
            if (c == null) {
                return false;
            } else {
                if (c != null) {
                    c.close();
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
	}

}
