/*
 * Provides the home-screen grid size, the provider URI and the cursor wrappers that this
 * BasicHomeShortcutsRestorer subclass overrides, for one launcher's favorites table. The size is
 * fixed at class load from Build.MODEL. The two listed models get 5 screens of 4 columns by 5
 * rows, and every other model gets 4 screens of 4 by 4. None of the getters look at the
 * RestoreContext they receive.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.PanasonicSimpleHomeFavorites;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;

public class HomeShortcutsRestorerPanaSimpleLauncher extends BasicHomeShortcutsRestorer {

    private static int defaultNumberOfScreen;
    private static int defaultNumberOfColumn;
    private static int defaultNumberOfRow;

    static {
        // Both listed models get the same layout, and the match is exact and case-sensitive.
        if ("P-02D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 5;
        } else if ("P-01D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 5;
        } else {
            defaultNumberOfScreen = 4;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        }
    }

    @Override
    protected Uri getContentUri() {
        return PanasonicSimpleHomeFavorites.CONTENT_URI;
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

    /**
     * Each call wraps the given cursor in a new column-access object for this launcher's favorites
     * schema. It is the same type whose CONTENT_URI getContentUri returns.
     */
    @Override
    protected ShortcutColumns toColumns(Cursor cursor) {
        return new PanasonicSimpleHomeFavorites(cursor);
    }

    @Override
    protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int origCursorSize) {
        return new ExtendedMediaCursorMapping(cursor, origCursorSize);
    }

}
