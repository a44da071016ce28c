package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;
import jp.co.milarix.backup.process.media.columns.FavoritesColumns;
import jp.co.milarix.backup.process.restorer.HomeShortcutsRestorer;
import jp.co.milarix.common.CursorHelper;

/**
 * Restores home screen shortcuts into a launcher grid. Each item keeps its original cell when free
 * and otherwise takes the room findRoom returns, and items that fit nowhere are skipped.
 */
public abstract class BasicHomeShortcutsRestorer 
			extends AbstractRestorer 
			implements HomeShortcutsRestorer {
	
	
	@Override
	public void restore(RestoreContext task) {
		PackageManager packageManager = task.getPackageManager();
		// The layout is built before reading the backup so that cells already used on the launcher
		// are taken into account.
		CellSpace cellLayout = getCellLayout(task);
		Cursor cursor = query(task);
		try {
			task.getProgressCallback().started(cursor.getCount());
			ExtendedMediaCursorMapping map = toMappings(cursor, 2);
			ContentValues row = new ContentValues();
			while (map.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				try {
					row.clear();
					map.fillValues(row);
					
					int itemType = row.getAsInteger(ShortcutColumns.ITEM_TYPE.name);
					String intentStr = row.getAsString(ShortcutColumns.INTENT.name);
					// Only application shortcuts whose intent names a component are checked for an
					// installed package. Intents not matching ptnIntent are restored without the
					// check.
					if (itemType == 0 && intentStr != null) {
						Matcher matcher = ptnIntent.matcher(intentStr);
						if (matcher.matches()) {
							String packageName = matcher.group(1);
							ApplicationInfo packageApplicationInfo = null;
							try {
								packageApplicationInfo = packageManager.getApplicationInfo(packageName, 0);
							} catch (PackageManager.NameNotFoundException ignored) {
							}
							if (packageApplicationInfo == null) {
								logWarn("application not installed. this shortcut was ignored. [%s]", row);
								task.getProgressCallback().skipped(row.getAsString(ShortcutColumns.TITLE.name));
								// continue still runs the finally block, so skipped items count as
								// progress.
								continue;
							}
						}
					}
					
					//元々置かれていた場所が空いていたら元々の場所に置く。
					int screen = row.getAsInteger(ShortcutColumns.SCREEN.name);
					// These columns must be non-null, because a missing value throws on unboxing.
					int cellX = row.getAsInteger(ShortcutColumns.CELL_X.name);
					int cellY = row.getAsInteger(ShortcutColumns.CELL_Y.name);
					int spanX = row.getAsInteger(ShortcutColumns.SPAN_X.name);
					int spanY = row.getAsInteger(ShortcutColumns.SPAN_Y.name);
					
					CellSpace.Point room;
					if (cellLayout.isRoom(screen, cellX, cellY, spanX, spanY)) {
						room = new CellSpace.Point(screen, cellX, cellY);
					} else {
						//空いていなかったら空いている場所を探す。
						room = cellLayout.findRoom(spanX, spanY);
					}
					if (room != null) {
						// Mappings are applied first so the chosen cell below overrides any
						// position they set.
						map.removeTransient(row);
						row.put(ShortcutColumns.SCREEN.name, room.screen);
						row.put(ShortcutColumns.CELL_X.name, room.cellX);
						row.put(ShortcutColumns.CELL_Y.name, room.cellY);
						Uri result = task.getContentResolver().insert(getContentUri(), row);
						logDebug(row);
						logDebug(result);
						if (result == null) {
							task.getProgressCallback().errored((Exception) null);
						}
						// Cells are marked even when the insert returned null, so later items
						// never land on them.
						cellLayout.fillCells(room, spanX, spanY, row);
					} else {
						logWarn("no more space.");
						task.getProgressCallback().skipped(row.getAsString(ShortcutColumns.TITLE.name));
					}
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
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
	
	private Cursor query(RestoreContext task) {
		return task.getTemporaryDatabase().query("home_shortcuts",
				null,
				FavoritesColumns.BACKUP_ID.name + " = ? AND " + FavoritesColumns.ITEM_TYPE.name + " = ?",
				new String[]{
						task.getBackupId().toString(),
						String.valueOf(0),
						}, 
				null,
				null,
				FavoritesColumns.columnList);
	}

	protected abstract ExtendedMediaCursorMapping toMappings(Cursor cursor, int start);

	protected abstract int getNumberOfColumn(RestoreContext task);

	protected abstract int getNumberOfRow(RestoreContext task);

	/**
	 * Group 1 is the package part of component=package/class, e.g. component=a.b/a.b.Main gives
	 * a.b.
	 */
	protected static final Pattern ptnIntent = Pattern.compile("#Intent;.*component=(.+)/.*;end");

	protected CellSpace getCellLayout(RestoreContext task) {
		CellSpace layout = new CellSpace(getNumberOfScreen(task), getNumberOfColumn(task), getNumberOfRow(task));
		Cursor resultSet = getAllRecord(task);
		try {
			ShortcutColumns shortcuts = toColumns(resultSet);
			
			while (shortcuts.moveToNext()) {
				ContentValues row = shortcuts.toContentValues();
				int screen = row.getAsInteger(ShortcutColumns.SCREEN.name);
				int cellX = row.getAsInteger(ShortcutColumns.CELL_X.name);
				int cellY = row.getAsInteger(ShortcutColumns.CELL_Y.name);
				int spanX = row.getAsInteger(ShortcutColumns.SPAN_X.name);
				int spanY = row.getAsInteger(ShortcutColumns.SPAN_Y.name);

				// Only the origin cell is checked against the grid. Rows placed outside it are
				// left out of the layout.
				if (screen < 0
						|| screen >= getNumberOfScreen(task)
						|| cellX < 0
						|| cellX >= getNumberOfColumn(task)
						|| cellY < 0
						|| cellY >= getNumberOfRow(task)) {
					continue;
				}
				layout.fillCells(screen, cellX, cellY, spanX, spanY, row);
			}
		} finally {
			resultSet.close();
		}
		return layout;
	}

	protected abstract ShortcutColumns toColumns(Cursor resultSet);

	protected abstract int getNumberOfScreen(RestoreContext task);

	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, getContentUri());
	}

	protected Cursor getAllRecord(RestoreContext task) {
		return task.getContentResolver().query(getContentUri(),
				null, null, null, null);
	}

	protected abstract Uri getContentUri();

	@Override
	public int count(RestoreContext task) {
		Cursor resultSet = query(task);
		try {
			return resultSet.getCount();
		} finally {
			resultSet.close();
		}
	}
}
