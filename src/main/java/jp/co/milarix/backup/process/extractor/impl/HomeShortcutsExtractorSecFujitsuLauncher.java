/*
 * Supplies the favorites query for the home-shortcut backup: rows of FujitsuHomeFavorites whose
 * itemType is 0.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.FujitsuHomeFavorites;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (富士通独自ランチャー向け)
 */
public class HomeShortcutsExtractorSecFujitsuLauncher extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// The 0 is bound as a string selection argument, and rows come back ordered by the id
		// column.
		Cursor cursor = context.getContentResolver().query(FujitsuHomeFavorites.CONTENT_URI, null,
				FujitsuHomeFavorites.itemType.name + " = ?",
				new String[]{ String.valueOf(0) },
				FujitsuHomeFavorites.id.name);
		
		return cursor;
	}
}
