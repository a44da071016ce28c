/*
 * Supplies the favorites query for the home-shortcut backup: rows of LgLauncherFavorites whose
 * itemType is 0.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.LgLauncherFavorites;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (LG独自ランチャー向け)
 */
public class HomeShortcutsExtractorSecLGLauncher extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// The 0 is bound as a string selection argument, and rows come back ordered by the id
		// column.
		Cursor cursor = context.getContentResolver().query(LgLauncherFavorites.CONTENT_URI, null,
				LgLauncherFavorites.itemType.name + " = ?",
				new String[]{ String.valueOf(0) },
				LgLauncherFavorites.id.name);
		
		return cursor;
	}
}
