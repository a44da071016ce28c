/*
 * Supplies the favorites query for the home-shortcut backup: rows of FujitsuHomeFavorites00 that
 * match both an itemType and a container value.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.FujitsuHomeFavorites00;

/**
 * 個別処理”ホーム画面のショートカット”のバックアップ処理です。
 * (富士通独自ランチャー向け)
 */
public class HomeShortcutsExtractorSecFujitsuLauncher00 extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// Both conditions must hold: itemType 0 and container -100, bound as strings in that
		// order, with rows ordered by id.
		Cursor cursor = context.getContentResolver().query(FujitsuHomeFavorites00.CONTENT_URI, null,
						FujitsuHomeFavorites00.itemType.name + " = ? and " + FujitsuHomeFavorites00.container.name + " = ?",
				new String[]{ String.valueOf(0), String.valueOf(-100) },
				FujitsuHomeFavorites00.id.name);
		
		return cursor;
	}
}
