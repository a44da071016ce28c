/*
 * Supplies the favorites query for the home-shortcut backup: rows of
 * PanasonicSpeedSelectorFavorites whose itemType is 0.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.PanasonicSpeedSelectorFavorites;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (Panasonic Speed Selector向け)
 */
public class HomeShortcutsExtractorPanaSpeedLauncher extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// The 0 is bound as a string selection argument, and rows come back ordered by the id
		// column.
		Cursor cursor = context.getContentResolver().query(PanasonicSpeedSelectorFavorites.CONTENT_URI, null,
				PanasonicSpeedSelectorFavorites.itemType.name + " = ?",
				new String[]{ String.valueOf(0) },
				PanasonicSpeedSelectorFavorites.id.name);
		
		return cursor;
	}
}
