/*
 * Restores home-screen shortcuts into the launcher favorites provider, giving
 * BasicHomeShortcutsRestorer the provider URI, the cursor wrappers and a fixed grid of screens,
 * columns and rows.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.launcher.shortcut.LauncherFavorites;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;

public class HomeShortcutsRestorerLauncher extends BasicHomeShortcutsRestorer {
	private static int defaultNumberOfScreen = 4;
	private static int defaultNumberOfColumn = 4;
	private static int defaultNumberOfRow = 4;
	static {
		// The grid is fixed once at class load from the device model and API level: one model gets
		// 5 screens of 4 columns by 5 rows on API 7 and 3 screens of 4 by 4 on API 4, and every
		// other device gets 4 screens of 4 by 4.
		if("SO-01B".equals(Build.MODEL) && Build.VERSION.SDK_INT == 7) {
			defaultNumberOfScreen = 5;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 5;
		} else if("SO-01B".equals(Build.MODEL) && Build.VERSION.SDK_INT == 4) {
			defaultNumberOfScreen = 3;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
		} else {
			defaultNumberOfScreen = 4;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
		}
	}
	@Override
	protected Uri getContentUri() {
		return LauncherFavorites.CONTENT_URI;
	}
	@Override
	protected int getNumberOfScreen(RestoreContext task) {
		// The task argument is not used; the value comes from the static initializer.
		return defaultNumberOfScreen;
	}
	@Override
	protected int getNumberOfColumn(RestoreContext task) {
		return defaultNumberOfColumn;
	}
	@Override
	protected int getNumberOfRow(RestoreContext task) {
		return defaultNumberOfRow;
	}
	@Override
	protected ShortcutColumns toColumns(Cursor cursor) {
		return new LauncherFavorites(cursor);
	}
	@Override
	protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int sourceVersion) {
		// sourceVersion is handed on unchanged to the mapping.
		return new ExtendedMediaCursorMapping(cursor, sourceVersion);
	}
}
