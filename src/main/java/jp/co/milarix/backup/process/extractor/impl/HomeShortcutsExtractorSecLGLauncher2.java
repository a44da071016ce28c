/*
 * Supplies the favorites query for the home-shortcut backup from LgLauncher2Favorites, filtered on
 * itemType, scene and container.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.LgLauncher2Favorites;

public class HomeShortcutsExtractorSecLGLauncher2 extends BasicHomeShortcutsExtractor {
	@Override
	protected Cursor query(Context context) {
		// SQL gives AND priority over OR, so this selects rows with itemType 0, scene -1 and
		// container -100, plus every row whose container is -200; the four arguments bind in that
		// order.
		Cursor cursor = context.getContentResolver().query(LgLauncher2Favorites.CONTENT_URI, null,
				LgLauncher2Favorites.itemType.name + " = ? AND " +
				"scene = ? AND " +
				LgLauncher2Favorites.container.name + " = ? OR " +
				LgLauncher2Favorites.container.name + " = ?",
				new String[]{
					String.valueOf(0),
					"-1",
					String.valueOf(-100),
					String.valueOf(-200)
					},
				LgLauncher2Favorites.id.name);
		
		return cursor;
	}
}
