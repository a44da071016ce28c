/*
 * Backs up the rows of SharpHomeFavorites whose itemType is 0 into the home_shortcuts table. It
 * replaces the inherited extract with its own loop, which reads the rows in id order, copies each
 * one through ExtendedMediaCursorMapping and tags it with the backup id.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.SharpHomeFavorites;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;
import jp.co.milarix.backup.process.media.columns.FavoritesColumns;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (シャープ独自ランチャー向け)
 */
public class HomeShortcutsExtractorSecSharpLauncher extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		Cursor cursor = context.getContentResolver().query(SharpHomeFavorites.CONTENT_URI, null,
				SharpHomeFavorites.itemType.name + " = ?",
				new String[]{ String.valueOf(0) },
				SharpHomeFavorites.id.name);
		
		return cursor;
	}
	
	@Override
	public void extract(BackupContext backup) {
		Cursor cursor = query(backup);
		try {
			// The progress total is the number of matching rows; the finally below reports one
			// processed per row, even when that row's insert throws.
			backup.getProgressCallback().started(cursor.getCount());
			
			ExtendedMediaCursorMapping mappedCursor = new ExtendedMediaCursorMapping(cursor, 1);
			ContentValues values = new ContentValues();
        	while (mappedCursor.moveToNext()) {
        		if (backup.isCancelRequested()) {
        			backup.getProgressCallback().canceled();
        			// Returning here still closes the cursor in the outer finally but skips
        			// finished, so a canceled run ends with canceled only.
        			return;
        		}
        		
        		try {
	        		values.clear();
	        		mappedCursor.fillValues(values);
	        		values.put(FavoritesColumns.BACKUP_ID.name, backup.getBackupId());
	        		backup.getTemporaryDatabase().insertOrThrow(
	        				"home_shortcuts",
	        				null, values);
        		} finally {
        			backup.getProgressCallback().processed();
        		}
        	}
		} catch(RuntimeException e) {
        	// Failures are reported and logged, then rethrown, which also skips finished below.
        	backup.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } finally {
        	cursor.close();
        }

        backup.getProgressCallback().finished();
		
	}
}
