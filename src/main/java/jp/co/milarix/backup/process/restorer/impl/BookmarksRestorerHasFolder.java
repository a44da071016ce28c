/*
 * Adds a folder column to the history-aware bookmark restore, on both the inserted and the updated
 * rows. The folder value is fixed once at class load from the device model: 1 on SC-01C and 0 on
 * every other model.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;

import jp.co.milarix.backup.RestoreContext;

public class BookmarksRestorerHasFolder extends BookmarksRestorerHistoryInfluential{
	public static final String COLUMN_FOLDER = "folder";
	public static int defaultFolder;
	static {
		if ("SC-01C".equals(Build.MODEL)) {
			defaultFolder = 1;
		} else {
			defaultFolder = 0;
		}
	}
	
	@Override
	protected Uri doRestore(RestoreContext context, ContentValues values) {
		// Putting the folder in before the super call means it also reaches the plain insert that
		// the superclass falls back to.
		values.put(COLUMN_FOLDER, defaultFolder);
		return super.doRestore(context, values);
	}

	@Override
	protected ContentValues createUpdatingValues(RestoreContext context,
			ContentValues values) {
		ContentValues newValues = super.createUpdatingValues(context, values);
		newValues.put(COLUMN_FOLDER, defaultFolder);
		return newValues;
	}
}
