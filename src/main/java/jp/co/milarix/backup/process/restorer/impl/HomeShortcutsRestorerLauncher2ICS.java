package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.regex.Matcher;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.Launcher2Favorites;
import jp.co.milarix.backup.process.media.columns.FavoritesColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;

/**
 * Restorer for launcher2 on ICS. It overrides restore to skip apps that are not installed and to
 * keep hotseat items in the hotseat where a slot is free.
 */
public class HomeShortcutsRestorerLauncher2ICS extends BasicHomeShortcutsRestorer {

    /**
     * These are container values in the favorites table. getAllRecord and isFreeHotseat filter
     * rows by them.
     */
    private static final int CONTAINER_DESKTOP = -100;
    private static final int CONTAINER_HOTSEAT = -101;

    private static int defaultNumberOfScreen;
    private static int defaultNumberOfColumn;
    private static int defaultNumberOfRow;

    static {
        if ("Galaxy Nexus".equals(Build.MODEL)) {
            // Galaxy Nexus
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else {
            defaultNumberOfScreen = 4;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        }
    }

    private HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected Uri getContentUri() {
        return Launcher2Favorites.CONTENT_URI;
    }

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
        return new Launcher2Favorites(cursor);
    }

    @Override
    protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int origCursorSize) {
        return new ExtendedMediaCursorMapping(cursor, origCursorSize);
    }

    @Override
    public void restore(RestoreContext restoreTask) {
        PackageManager pm = restoreTask.getPackageManager();
        // The layout is built once, before the loop. fillCells updates it after each insert so
        // that later items do not land on cells already used in this restore.
        CellSpace cellLayout = getCellLayout(restoreTask);
        Cursor c = query(restoreTask);
        try {
            restoreTask.getProgressCallback().started(c.getCount());
            ExtendedMediaCursorMapping mapping
                = toMappings(c, 2);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // Cancel is checked before each row. Rows already inserted stay in the provider,
                // the cursor is still closed, and onFinish2 is not called.
                if (restoreTask.isCancelRequested()) {
                    restoreTask.getProgressCallback().canceled();
                    return;
                }
                try {
                    values.clear();
                    mapping.fillValues(values);
                    
                    // Unboxing a null itemType or position column throws. That failure ends the
                    // whole restore below.
                    int itemType = values.getAsInteger(ShortcutColumns.itemType.name);
                    String intent = values.getAsString(ShortcutColumns.intent.name);
                    // Only item type 0 with an intent is checked. Intents that do not match
                    // ptnIntent are restored without a package check.
                    if (itemType == 0
                            && intent != null) {
                        Matcher m = ptnIntent.matcher(intent);
                        if (m.matches()) {
                            String packageName = m.group(1);
                            ApplicationInfo appInfo = null;
                            try {
                                appInfo = pm.getApplicationInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException e) {}
                            if (appInfo == null) {
                                // アプリがインストールされていない。
                                // このショートカットは無視する。
                                logWarn("application not installed. this shortcut was ignored. [%s]",
                                        values);
                                restoreTask.getProgressCallback().skipped(
                                        values.getAsString(ShortcutColumns.title.name));
                                continue;
                            }
                        }
                    }
                    
                    int screen = values.getAsInteger(ShortcutColumns.screen.name);
                    int cellX = values.getAsInteger(ShortcutColumns.cellX.name);
                    int cellY = values.getAsInteger(ShortcutColumns.cellY.name);
                    int spanX = values.getAsInteger(ShortcutColumns.spanX.name);
                    int spanY = values.getAsInteger(ShortcutColumns.spanY.name);
                    
                    CellSpace.Point point;
                    // The hotseat slot number is stored in screen. If another hotseat row already
                    // uses that number, the item goes to the desktop at the first free cell
                    // instead.
                    if (values.getAsInteger(ShortcutColumns.container.name) == CONTAINER_HOTSEAT) {
                        // ホットシートに入れる番号は同じにする。
                        if (isFreeHotseat(restoreTask, screen)) {
                            point = new CellSpace.Point(screen, cellX, cellY);
                        } else {
                            // hotseatが足りない場合、デスクトップに置く。
                            point = cellLayout.findRoom(spanX, spanY);
                            values.put(ShortcutColumns.container.name, CONTAINER_DESKTOP);
                        }
                    } else {
                        // 保存したセルに空きがあれば、セルの位置を維持する。
                        if (cellLayout.isRoom(screen, cellX, cellY, spanX, spanY)) {
                            point = new CellSpace.Point(screen, cellX, cellY);
                        } else {
                            // あいてる場所を探す。
                            point = cellLayout.findRoom(spanX, spanY);
                        }
                    }
                    if (point != null) {
                        mapping.removeTransient(values);
                        // A fresh id is queried for every insert, so each insert raises the
                        // maximum the next call sees. If the query fails, -1 is stored as the id.
                        values.put(ShortcutColumns.id.name, getFreeId(restoreTask));
                        values.put(ShortcutColumns.screen.name, point.screen);
                        values.put(ShortcutColumns.cellX.name, point.cellX);
                        values.put(ShortcutColumns.cellY.name, point.cellY);
                        Uri uri = restoreTask.getContentResolver().insert(getContentUri(), values);
                        logDebug(values);
                        logDebug(uri);
                        // A failed insert is reported, but the loop goes on and the cells are
                        // still marked as used.
                        if (uri == null) {
                            restoreTask.getProgressCallback().errored((Exception) null);
                        }
                        // 4x4 の範囲内に置いたときだけセルを使用済みにする。
                        if (point.cellX < 4 && point.cellY < 4) {
                            cellLayout.fillCells(point, spanX, spanY, values);
                        }
                    } else {
                        logWarn("no more space.");
                        restoreTask.getProgressCallback().skipped(
                                values.getAsString(ShortcutColumns.title.name));
                    }
                } catch (RuntimeException e) {
                    logError(e);
                    restoreTask.getProgressCallback().errored(e);
                    throw e;
                } finally {
                    // processed runs once for every row: inserted, skipped, unplaced or failed.
                    restoreTask.getProgressCallback().processed();
                }
            }
        } finally {
            c.close();
        }
        // This is reached only when every row was processed without cancel or exception.
        restoreTask.getProgressCallback().finished();
    }

    /**
     * Reads this backup's rows with itemType 0. count uses the same query, so the step total
     * matches the rows looped over.
     */
    private Cursor query(RestoreContext restoreTask) {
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

    /**
     * Returns one past the highest _id in the launcher2 favorites, for example 13 when the highest
     * is 12. It uses a fixed launcher2 URI rather than getContentUri. Any exception gives -1.
     */
    private long getFreeId(RestoreContext restoreTask) {
        Cursor c = null;
        try {
            c = restoreTask.getContentResolver().query(Uri
                    .parse("content://com.android.launcher2.settings/favorites"),
                    new String[] {
                        "MAX(_id) + 1"
                    }, null, null, null);
            c.moveToFirst();
            long id = c.getLong(0);
            // A result of 0 is raised to 1, so a successful lookup never returns 0.
            if (id == 0) {
                id = 1;
            }
            return id;
        } catch (Exception e) {
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Only desktop rows are returned. Hotseat rows are left out.
     */
    @Override
    protected Cursor getAllRecord(RestoreContext backupTask) {
        Cursor cursor = backupTask.getContentResolver().query(
                getContentUri(),
                null,
                ShortcutColumns.container.name  + " = ?",
                new String[] {
                    String.valueOf(CONTAINER_DESKTOP)
                }, null);
        return cursor;
    }
    
    /**
     * A slot is free when no hotseat row in the provider has this screen value. The provider is
     * queried on each call, so items inserted earlier in this restore count. If two backup items
     * share a slot, the second goes to the desktop.
     */
    protected boolean isFreeHotseat(RestoreContext backupTask, int screen) {
        Cursor cursor = backupTask.getContentResolver().query(
                getContentUri(),
                null,
                ShortcutColumns.container.name  + " = ?",
                new String[] {
                    String.valueOf(CONTAINER_HOTSEAT)
                }, null);
        try {
            ShortcutColumns columns = toColumns(cursor);
            boolean isFree = true;
            while (columns.moveToNext()) {
                if (columns.toContentValues().getAsInteger(ShortcutColumns.screen.name).intValue() == screen) {
                    isFree = false;
                }
            }
            return isFree;
        } finally {
            cursor.close();
        }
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
