/*
 * Restores saved home-screen shortcuts into the launcher provider at
 * SharpHomeFavorites.CONTENT_URI, on a per-model grid of screens, columns and rows. restore takes
 * this backup's rows from the temporary database in order and skips any shortcut whose package is
 * not installed. Each remaining row goes to its saved cell when free, or to a free area found by
 * the CellSpace from getCellLayout. fillCells then marks it taken, so later rows cannot claim the
 * same cells. Progress goes to the task callback: started with the row total, processed per row,
 * then finished, canceled or an error.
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
import jp.co.milarix.backup.process.launcher.shortcut.SharpHomeFavorites;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.media.columns.FavoritesColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;

/**
 * ホームアプリ：SHARPランチャーの復元。
 */
public class HomeShortcutsRestorerSecSharpLauncher extends BasicHomeShortcutsRestorer {
	/** デフォルトのスクリーン数。 */
	private static int defaultNumberOfScreen;
	/** デフォルトのカラム数。 */
	private static int defaultNumberOfColumn;
	/** デフォルトのロウ数。 */
	private static int defaultNumberOfRow;
	static {
		// Set once from Build.MODEL at class load: SH-12C, SH-13C, SBM003SH and SH-02D get 5
		// screens of 4 by 4 (80 cells), and every other model gets 4 screens (64 cells).
		if ("SH-12C".equals(Build.MODEL)) {
			defaultNumberOfScreen = 5;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
			
		} else if ("SH-13C".equals(Build.MODEL)) {
			defaultNumberOfScreen = 5;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
			
		} else if ("SBM003SH".equals(Build.MODEL)) {
			defaultNumberOfScreen = 5;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
			
		} else if ("SH-02D".equals(Build.MODEL)) {
			defaultNumberOfScreen = 5;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
			
		} else {
			defaultNumberOfScreen = 4;
			defaultNumberOfColumn = 4;
			defaultNumberOfRow = 4;
		}
	}
	
	@Override
	public void restore(RestoreContext task) {
		PackageManager pm = task.getPackageManager();
		CellSpace cellLayout = getCellLayout(task);
		Cursor cursor = query(task);
		try {
			RestoreContext.RestoreProgressCallback listener = task.getProgressCallback();
			// The same query backs count(), so this total equals the value count() reports.
			listener.started(cursor.getCount());
			ExtendedMediaCursorMapping mapping = toMappings(cursor, 2);
			ContentValues values = new ContentValues();
			while (mapping.moveToNext()) {
				// Tested before each row; a cancel skips processed for that row and finished,
				// while the outer finally still closes the cursor.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				try {
					// One values object is reused across rows, so it must be cleared before
					// refilling.
					values.clear();
					mapping.fillValues(values);
					
					// Unboxing a missing value throws a NullPointerException, which the catch
					// reports and rethrows, so one bad row ends the restore.
					int itemType = values.getAsInteger(ShortcutColumns.itemType.name);
					String intentString = values.getAsString(ShortcutColumns.intent.name);
					if (itemType == 0 && intentString != null) {
						Matcher matcher = ptnIntent.matcher(intentString);
						// The installed check runs only when the intent matches ptnIntent, with
						// group 1 used as the package name; other rows go straight on to
						// placement.
						if (matcher.matches()) {
							String packageName = matcher.group(1);
							ApplicationInfo applicationInfo = null;
							try {
								applicationInfo = pm.getApplicationInfo(packageName, 0);
							} catch (PackageManager.NameNotFoundException e) {}
							if (applicationInfo == null) {
								w("application not installed. this shortcut was ignored. [%s]", values);
								task.getProgressCallback().skipped(values.getAsString(ShortcutColumns.title.name));
								// Skipping via continue still reaches the finally, so the row
								// counts as processed.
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
					// The saved cell is used when its full span is free; otherwise findRoom looks
					// for room, and null means the grid has no area of that size left.
					if (cellLayout.isRoom(screen, cellX, cellY, spanX, spanY)) {
						point = new CellSpace.Point(screen, cellX, cellY);
					} else {
						point = cellLayout.findRoom(spanX, spanY);
					}
					if (point != null) { // 格納可能な領域あり
						mapping.removeTransient(values);
						// Unlike the other launcher restorers, the preserved value here is -200:
						// such rows keep their saved screen and cells, while fillCells still
						// reserves point.
						if (screen == -200) {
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
							// A null URI is reported as an error without an exception; the loop
							// continues and the cells stay reserved.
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
					// The error is rethrown after being reported; the finally blocks still count
					// the row and close the cursor, but finished is not called.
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
		// Only itemType-0 rows of this backup, in columnList order, so earlier rows claim contested cells.
		return task.getTemporaryDatabase().query("home_shortcuts", null,
				FavoritesColumns.BACKUP_ID.name + " = ? AND " + FavoritesColumns.ITEM_TYPE.name + " = ?",
				new String[] { task.getBackupId().toString(), String.valueOf(0) },
				null,
				null,
				FavoritesColumns.columnList);
	}

	@Override
	protected Uri getContentUri() {
		return SharpHomeFavorites.CONTENT_URI;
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
		return new SharpHomeFavorites(cursor);
	}

	@Override
	protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int version) {
		return new ExtendedMediaCursorMapping(cursor, version);
	}

	@Override
	public int count(RestoreContext task) {
		Cursor cursor = query(task);
		// Uses the same query as restore on its own cursor, closed before returning, so this is
		// the number of rows restore will visit.
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
