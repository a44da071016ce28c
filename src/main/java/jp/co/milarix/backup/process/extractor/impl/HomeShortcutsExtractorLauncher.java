/*
 * Supplies the favorites query for the home-shortcut backup: rows of LauncherFavorites whose
 * itemType is 0.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.LauncherFavorites;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (標準ランチャー向け)
 */
public class HomeShortcutsExtractorLauncher extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// The 0 is bound as a string selection argument, and rows come back ordered by the id
		// column.
		Cursor cursor = context.getContentResolver().query(LauncherFavorites.CONTENT_URI, null,
				LauncherFavorites.itemType.name + " = ?",
				new String[]{ String.valueOf(0) },
				LauncherFavorites.id.name);
		
		return cursor;
	}
}
