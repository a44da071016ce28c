/*
 * Supplies the favorites query for the home-shortcut backup: rows of PanasonicSimpleHomeFavorites
 * whose itemType is 0.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.PanasonicSimpleHomeFavorites;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (Panasonic Simple Launcher向け)
 */
public class HomeShortcutsExtractorPanaSimpleLauncher extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// The 0 is bound as a string selection argument, and rows come back ordered by the id
		// column.
		Cursor cursor = context.getContentResolver().query(PanasonicSimpleHomeFavorites.CONTENT_URI, null,
				PanasonicSimpleHomeFavorites.itemType.name + " = ?",
				new String[]{ String.valueOf(0) },
				PanasonicSimpleHomeFavorites.id.name);
		
		return cursor;
	}
}
