/*
 * Configures BasicHomeShortcutsRestorer for the launcher provider at
 * SamsungTwLauncherFavorites.CONTENT_URI by supplying the grid size, the target URI and the column
 * and cursor mappers. The class does not override restore, so all reading, placement and inserting
 * happen in the base class.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.SamsungTwLauncherFavorites;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;

public class HomeShortcutsRestorerSecTwLauncher extends BasicHomeShortcutsRestorer {
	/** デフォルトのスクリーン数。 */
	private static int defaultNumberOfScreen;
	/** デフォルトのカラム数。 */
	private static int defaultNumberOfColumn;
	/** デフォルトのロウ数。 */
	private static int defaultNumberOfRow;
	static {
		// Set once from Build.MODEL at class load: SC-02B, SC-02C and SC-03D get 7 screens of 4 by
		// 4 (112 cells), SC-01C gets 5 screens of 5 by 5 (125 cells), and any other model gets 4
		// screens of 4 by 4.
		if ("SC-02B".equals(Build.MODEL)) {
			defaultNumberOfScreen = 7;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
			
		} else if ("SC-02C".equals(Build.MODEL)) {
			defaultNumberOfScreen = 7;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
			
		} else if ("SC-01C".equals(Build.MODEL)) {
			defaultNumberOfScreen = 5;
			defaultNumberOfColumn = 5;
			defaultNumberOfRow = 5;
			
		} else if ("SC-03D".equals(Build.MODEL)) {
			defaultNumberOfScreen = 7;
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
		// The provider that the inherited restore logic targets for this launcher.
		return SamsungTwLauncherFavorites.CONTENT_URI;
	}

	@Override
	protected int getNumberOfScreen(RestoreContext task) {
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
		return new SamsungTwLauncherFavorites(cursor);
	}
	
	@Override
	protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int version) {
		return new ExtendedMediaCursorMapping(cursor, version);
	}
}
