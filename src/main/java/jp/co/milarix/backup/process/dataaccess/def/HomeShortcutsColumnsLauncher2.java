/*
 * Uses the same shortcut column layout as the other launcher classes, pointed at the second stock
 * launcher's favorites URI, which carries the query notify=false.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

/**
 * ホームショートカット・カラムクラス（デフォルトランチャー用）
 *
 */
public class HomeShortcutsColumnsLauncher2 extends BasicHomeShortcutsColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=false");
	/**
	 * コンストラクタ
	 * @param cursor カーソル
	 */
	public HomeShortcutsColumnsLauncher2(Cursor cursor) {
		super(cursor);
	}
}
