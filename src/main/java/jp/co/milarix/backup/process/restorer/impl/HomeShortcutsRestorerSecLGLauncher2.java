/*
 * Restores saved home-screen shortcuts into the launcher provider at
 * LgLauncher2Favorites.CONTENT_URI, on a grid whose screen, column and row counts depend on the
 * device model. restore walks this backup's rows from the temporary database and drops shortcuts
 * whose package is not installed. Each remaining row is placed at its saved cell if free,
 * otherwise at a free area that the CellSpace from getCellLayout finds, and fillCells then
 * reserves it. getAllRecord narrows the provider query to rows whose scene column equals
 * PRESENT_SCENE. Progress goes through the task callback: started, processed per row, then
 * finished, canceled or an error.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.regex.Matcher;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.LgLauncher2Favorites;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.media.columns.FavoritesColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;

/**
 * ホームアプリ：LGランチャーの復元。
 */
public class HomeShortcutsRestorerSecLGLauncher2 extends BasicHomeShortcutsRestorer {
	/** デフォルトのスクリーン数。 */
	private static int defaultNumberOfScreen;
	/** デフォルトのカラム数。 */
	private static int defaultNumberOfColumn;
	/** デフォルトのロウ数。 */
	private static int defaultNumberOfRow;
	static {
		// Chosen once from Build.MODEL when the class loads: L-01D gets 7 screens of 4 by 4 (112
		// cells), and other models get 4 screens (64 cells).
		if ("L-01D".equals(Build.MODEL)) {
			defaultNumberOfScreen = 7;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
		} else {
			defaultNumberOfScreen = 4;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
		}
	}
	
	/**
	 * The scene value that getAllRecord binds as its selection argument.
	 */
	private static final String PRESENT_SCENE = "-1";
	private static final String SCENE = "scene";
	
	@Override
	public void restore(RestoreContext task) {
		PackageManager pm = task.getPackageManager();
		CellSpace cellLayout = getCellLayout(task);
		Cursor cursor = query(task);
		try {
			RestoreContext.RestoreProgressCallback listener = task.getProgressCallback();
			listener.started(cursor.getCount());
			ExtendedMediaCursorMapping mapping = toMappings(cursor, 2);
			ContentValues values = new ContentValues();
			while (mapping.moveToNext()) {
				// A cancel is noticed only between rows; the method returns without finished, and
				// the outer finally closes the cursor.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				try {
					// values is reused, so it is cleared before each row is filled.
					values.clear();
					mapping.fillValues(values);
					
					// A null here fails unboxing with a NullPointerException, which is caught
					// below, reported and rethrown.
					int itemType = values.getAsInteger(ShortcutColumns.itemType.name);
					String intentString = values.getAsString(ShortcutColumns.intent.name);
					if (itemType == 0 && intentString != null) {
						Matcher matcher = ptnIntent.matcher(intentString);
						// Group 1 of ptnIntent is the package name; an intent that is null or does
						// not match bypasses the installed check.
						if (matcher.matches()) {
							String packageName = matcher.group(1);
							ApplicationInfo applicationInfo = null;
							try {
								applicationInfo = pm.getApplicationInfo(packageName, 0);
							} catch (PackageManager.NameNotFoundException e) {}
							if (applicationInfo == null) {
								w("application not installed. this shortcut was ignored. [%s]", values);
								task.getProgressCallback().skipped(values.getAsString(ShortcutColumns.title.name));
								// The finally still calls processed for the skipped row.
								continue;
							}
						}
					}
					
					int screen = values.getAsInteger(ShortcutColumns.screen.name);
					int cellX = values.getAsInteger(ShortcutColumns.cellX.name);
					int cellY = values.getAsInteger(ShortcutColumns.cellY.name);
					int spanX = values.getAsInteger(ShortcutColumns.spanX.name);
					int spanY = values.getAsInteger(ShortcutColumns.spanY.name);
					
					CellSpace.Point point = null;
					// Keeps the saved cell when its span is free; otherwise findRoom searches, and
					// null means no free area fits.
					if (cellLayout.isRoom(screen, cellX, cellY, spanX, spanY)) {
						point = new CellSpace.Point(screen, cellX, cellY);
					} else {
						point = cellLayout.findRoom(spanX, spanY);
					}
					if (point != null) { // 格納可能な領域あり
						mapping.removeTransient(values);
						// Screen -1 rows are written with their saved screen and cells, not with
						// point, yet fillCells still reserves point.
						if (screen == -1) {
							values.put(ShortcutColumns.screen.name, screen);
							values.put(ShortcutColumns.cellX.name, cellX);
							values.put(ShortcutColumns.cellY.name, cellY);
						} else {
							values.put(ShortcutColumns.screen.name, point.screen);
							values.put(ShortcutColumns.cellX.name, point.cellX);
							values.put(ShortcutColumns.cellY.name, point.cellY);
						}
						Uri uri = task.getContentResolver().insert(getContentUri(), values);
						d(values);
						d(uri);
						if (uri == null) {
							// A failed insert is reported as an error with no exception, and
							// restoring continues with the cells still reserved.
							task.getProgressCallback().errored((Exception) null);
						}
						cellLayout.fillCells(point, spanX, spanY, values);
					} else { // 空き領域なし
						w("no more space.");
						task.getProgressCallback().skipped(values.getAsString(ShortcutColumns.title.name));
					}
				} catch (RuntimeException e) {
					e(e);
					task.getProgressCallback().errored(e);
					// The row still counts as processed and the cursor is closed, but finished is
					// not sent.
					throw e;
				} finally {
					task.getProgressCallback().processed();
				}
			}
		} finally {
			cursor.close();
		}
		task.getProgressCallback().finished();
	}
	
	/**
	 * ホーム画面のショートカットのカーソルを取得します。
	 * @param task 復元タスク
	 * @return カーソル
	 */
	private Cursor query(RestoreContext task) {
		// Only item type 0 rows of the current backup are returned, ordered by
		// FavoritesColumns.columnList, so that order decides which row wins a contested cell.
		return task.getTemporaryDatabase().query("home_shortcuts", null,
				FavoritesColumns.BACKUP_ID.name + " = ? AND " + FavoritesColumns.ITEM_TYPE.name + " = ?",
				new String[] { task.getBackupId().toString(), String.valueOf(0) },
				null,
				null,
				FavoritesColumns.columnList);
	}

	@Override
	protected Uri getContentUri() {
		return LgLauncher2Favorites.CONTENT_URI;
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
		return new LgLauncher2Favorites(cursor);
	}

	@Override
	protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int version) {
		return new ExtendedMediaCursorMapping(cursor, version);
	}

	@Override
	protected Cursor getAllRecord(RestoreContext task) {
		// Queries the provider directly, passing PRESENT_SCENE as a bound argument for the scene
		// column.
		return task.getContentResolver().query(getContentUri(), null, SCENE + " = ?", new String[] { PRESENT_SCENE }, null);
	}

	@Override
	public int count(RestoreContext task) {
		Cursor cursor = query(task);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
