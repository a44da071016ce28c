/*
 * Supplies the favorites query for the home-shortcut backup from Launcher2Favorites, filtered on
 * itemType and container.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.Launcher2Favorites;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (Launcher2 ICS向け)
 */
public class HomeShortcutsExtractorLauncher2ICS extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// SQL gives AND priority over OR, so this selects rows with itemType 0 and container -100,
		// plus every row whose container is -101; the arguments bind in that order.
		Cursor cursor = context.getContentResolver().query(Launcher2Favorites.CONTENT_URI, null,
				Launcher2Favorites.itemType.name + " = ? AND " +
				Launcher2Favorites.container.name + " = ? OR " +
				Launcher2Favorites.container.name + " = ?",
				new String[]{
					String.valueOf(0),
					String.valueOf(-100),
					String.valueOf(-101)},
				Launcher2Favorites.id.name);
		
		return cursor;
	}
}
