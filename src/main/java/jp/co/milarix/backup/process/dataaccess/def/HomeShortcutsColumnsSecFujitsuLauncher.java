/*
 * Adds only a favorites URI for a vendor launcher's settings provider to the shared shortcut
 * columns inherited from BasicHomeShortcutsColumns.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

/**
 * ホームショートカット・カラムクラス（ランチャー用）
 *
 */
public class HomeShortcutsColumnsSecFujitsuLauncher
		extends
			BasicHomeShortcutsColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.fujitsu.mobile_phone.home.settings/favorites");
	/**
	 * コンストラクタ
	 *
	 * @param cursor
	 *            カーソル
	 */
	public HomeShortcutsColumnsSecFujitsuLauncher(Cursor cursor) {
		super(cursor);
	}
}
