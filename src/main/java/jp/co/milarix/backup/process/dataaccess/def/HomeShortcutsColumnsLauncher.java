/*
 * Binds the shared home shortcut column layout from BasicHomeShortcutsColumns to the favorites
 * table URI of the stock launcher's settings provider; this class adds only that URI.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

/**
 * ホームショートカット・カラムクラス（デフォルトランチャー用）
 *
 */
public class HomeShortcutsColumnsLauncher extends BasicHomeShortcutsColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites");
	/**
	 * コンストラクタ
	 * @param cursor カーソル
	 */
	public HomeShortcutsColumnsLauncher(Cursor cursor) {
		super(cursor);
	}
}
