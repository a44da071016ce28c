/*
 * Restores saved home shortcuts into a launcher's favorites provider, using its own restore loop
 * in place of the inherited one. Rows come from the home_shortcuts table of the temporary
 * database, limited to the current backup id and item type 0. Each row is copied into
 * ContentValues and dropped if its intent names an app that is not installed. Its screen is raised
 * to at least 1, and it is placed either at its saved cell or at a free spot from the CellSpace
 * layout, which is then marked filled. The grid size comes from Build.MODEL at class load, and
 * count reuses the same query.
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
import jp.co.milarix.backup.process.launcher.shortcut.PanasonicSpeedSelectorFavorites;
import jp.co.milarix.backup.process.media.columns.FavoritesColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;

public class HomeShortcutsRestorerPanaSpeedLauncher extends BasicHomeShortcutsRestorer {

    private static int defaultNumberOfScreen;
    private static int defaultNumberOfColumn;
    private static int defaultNumberOfRow;

    static {
        if ("P-02D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else {
            defaultNumberOfScreen = 4;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        }
    }

    /**
     * Progress is reported as started with the row count, then processed for each row that enters
     * the inner try, then finished. Cancelling calls canceled and returns without finished, and a
     * rethrown RuntimeException also leaves before finished. The outer finally closes the cursor
     * in every case.
     */
    @Override
    public void restore(RestoreContext restoreTask) {
        PackageManager pm = restoreTask.getPackageManager();
        CellSpace cellLayout = getCellLayout(restoreTask);
        Cursor c = query(restoreTask);
        try {
            restoreTask.getProgressCallback().started(c.getCount());
            ExtendedMediaCursorMapping mapping
                = toMappings(c, 2);
            // One ContentValues is reused for every row, so it is cleared before each fill to drop
            // keys left by the previous row.
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // This check runs before each row and sits outside the inner try, so processed is
                // not reported for the row being abandoned.
                if (restoreTask.isCancelRequested()) {
                    restoreTask.getProgressCallback().canceled();
                    return;
                }
                try {
                    values.clear();
                    mapping.fillValues(values);
                    
                    // getAsInteger returns a boxed Integer. If the key is missing or null,
                    // unboxing throws NullPointerException, which the catch below logs, reports
                    // and rethrows, ending the restore.
                    int itemType = values.getAsInteger(ShortcutColumns.itemType.name);
                    String intent = values.getAsString(ShortcutColumns.intent.name);
                    if (itemType == 0
                            && intent != null) {
                        // Only intents that fully match ptnIntent are checked, and group 1 is
                        // taken as the package name. Intents that do not match, and rows of
                        // another item type, skip the install check and go on to placement.
                        Matcher m = ptnIntent.matcher(intent);
                        if (m.matches()) {
                            String packageName = m.group(1);
                            ApplicationInfo appInfo = null;
                            try {
                                // NameNotFoundException is swallowed, so a missing package simply
                                // leaves appInfo null.
                                appInfo = pm.getApplicationInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException e) {}
                            if (appInfo == null) {
                                // アプリがインストールされていない。
                                // このショートカットは無視する。
                                logWarn("application not installed. this shortcut was ignored. [%s]",
                                        values);
                                // The skip is reported under the row's title value.
                                restoreTask.getProgressCallback().skipped(values.getAsString(ShortcutColumns.title.name));
                                continue;
                            }
                        }
                    }
                    
                    // screen が 1 未満のデータは 1 に補正する。
                    int screen = values.getAsInteger(ShortcutColumns.screen.name);
                    // For example, a saved screen of 0 or -1 becomes 1, while 1 and above pass
                    // unchanged.
                    if (screen < 1) {
                        screen = 1;
                    }
                    
                    int cellX = values.getAsInteger(ShortcutColumns.cellX.name);
                    int cellY = values.getAsInteger(ShortcutColumns.cellY.name);
                    int spanX = values.getAsInteger(ShortcutColumns.spanX.name);
                    int spanY = values.getAsInteger(ShortcutColumns.spanY.name);
                    
                    CellSpace.Point point;
                    // 保存したセルに空きがあれば、セルの位置を維持する。
                    if (cellLayout.isRoom(screen, cellX, cellY, spanX, spanY)) {
                        // The point uses the clamped screen, not the one in values, which keeps
                        // the original until it is overwritten below.
                        point = new CellSpace.Point(screen, cellX, cellY);
                    } else {
                        // あいてる場所を探す。
                        point = cellLayout.findRoom(1, spanX, spanY);
                    }
                    // When the saved cells are taken, findRoom is called with 1 as its first
                    // argument. A null point means the span fits nowhere, so the row is skipped
                    // with a warning and not inserted.
                    if (point != null) {
                        // removeTransient runs before the three puts, so the chosen screen and
                        // cell are written after any removal and end up in the inserted row.
                        mapping.removeTransient(values);
                        values.put(ShortcutColumns.screen.name, point.screen);
                        values.put(ShortcutColumns.cellX.name, point.cellX);
                        values.put(ShortcutColumns.cellY.name, point.cellY);
                        Uri uri = restoreTask.getContentResolver().insert(getContentUri(), values);
                        logDebug(values);
                        logDebug(uri);
                        // A null Uri is reported with errored(null), but the loop goes on and the
                        // cells are still marked filled below.
                        if (uri == null) {
                            restoreTask.getProgressCallback().errored((Exception) null);
                        }
                        // Marking the span as taken makes later rows that saved the same cells
                        // fail isRoom and move elsewhere.
                        cellLayout.fillCells(point, spanX, spanY, values);
                    } else {
                        logWarn("no more space.");
                        restoreTask.getProgressCallback().skipped(values.getAsString(ShortcutColumns.title.name));
                    }
                } catch (RuntimeException e) {
                    logError(e);
                    restoreTask.getProgressCallback().errored(e);
                    // Rethrowing stops the whole restore. The finally blocks still report
                    // processed and close the cursor.
                    throw e;
                } finally {
                    // processed runs once for every row, whether it was skipped, unplaced, failed or
                    // inserted.
                    restoreTask.getProgressCallback().processed();
                }
            }
        } finally {
            c.close();
        }
        restoreTask.getProgressCallback().finished();
    }

    private Cursor query(RestoreContext restoreTask) {
        // The backup id, as a string, and the item type 0 are bound to the two placeholders in
        // that order.
        Cursor cursor = restoreTask.getTemporaryDatabase().query(
                "home_shortcuts",
                null,
                FavoritesColumns.BACKUP_ID.name + " = ? AND " + FavoritesColumns.ITEM_TYPE.name + " = ?",
                new String[] {
                    restoreTask.getBackupId().toString(), String.valueOf(0)
                },
                null, null, FavoritesColumns.columnList);
        return cursor;
    }

    @Override
    protected Uri getContentUri() {
        return PanasonicSpeedSelectorFavorites.CONTENT_URI;
    }

    /**
     * The grid getters ignore their argument and return the class-load values.
     */
    @Override
    protected int getNumberOfScreen(RestoreContext backupTask) {
        return defaultNumberOfScreen;
    }

    @Override
    protected int getNumberOfColumn(RestoreContext backupTask) {
        return defaultNumberOfColumn;
    }

    @Override
    protected int getNumberOfRow(RestoreContext backupTask) {
        return defaultNumberOfRow;
    }

    @Override
    protected ShortcutColumns toColumns(Cursor cursor) {
        return new PanasonicSpeedSelectorFavorites(cursor);
    }

    @Override
    protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int origCursorSize) {
        return new ExtendedMediaCursorMapping(cursor, origCursorSize);
    }

    @Override
    public int count(RestoreContext restoreTask) {
        Cursor c = query(restoreTask);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

}
