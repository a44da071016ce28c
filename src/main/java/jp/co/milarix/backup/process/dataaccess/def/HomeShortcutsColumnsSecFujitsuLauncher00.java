/*
 * Uses the same provider authority as HomeShortcutsColumnsSecFujitsuLauncher but the favorites00
 * table; the column layout comes unchanged from BasicHomeShortcutsColumns.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

/**
 * ホームショートカット・カラムクラス（Fujitsuランチャー用）
 *
 */
public class HomeShortcutsColumnsSecFujitsuLauncher00
		extends
			BasicHomeShortcutsColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.fujitsu.mobile_phone.home.settings/favorites00");
	/**
	 * コンストラクタ
	 *
	 * @param cursor
	 *            カーソル
	 */
	public HomeShortcutsColumnsSecFujitsuLauncher00(Cursor cursor) {
		super(cursor);
	}
}
