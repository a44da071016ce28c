/*
 * Points the shared shortcut columns from BasicHomeShortcutsColumns at another vendor launcher's
 * favorites URI; nothing else is overridden.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

/**
 * ホームショートカット・カラムクラス（LG ランチャー用）
 *
 */
public class HomeShortcutsColumnsSecLGLauncher extends BasicHomeShortcutsColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.launcher.settings/favorites");
	/**
	 * コンストラクタ
	 * @param cursor カーソル
	 */
	public HomeShortcutsColumnsSecLGLauncher(Cursor cursor) {
		super(cursor);
	}
}
