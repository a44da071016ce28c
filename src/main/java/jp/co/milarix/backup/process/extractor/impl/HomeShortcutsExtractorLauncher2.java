/*
 * Supplies the favorites query for the home-shortcut backup: rows of Launcher2Favorites whose
 * itemType is 0.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.Launcher2Favorites;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (Launcher2向け)
 */
public class HomeShortcutsExtractorLauncher2 extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// The 0 is bound as a string selection argument, and rows come back ordered by the id
		// column.
		Cursor cursor = context.getContentResolver().query(Launcher2Favorites.CONTENT_URI, null,
				Launcher2Favorites.itemType.name + " = ?",
				new String[]{ String.valueOf(0) },
				Launcher2Favorites.id.name);
		
		return cursor;
	}
}
