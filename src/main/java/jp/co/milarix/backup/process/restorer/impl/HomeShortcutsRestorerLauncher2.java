/*
 * Supplies the home-screen grid size, the provider URI and the cursor wrappers that this
 * BasicHomeShortcutsRestorer subclass overrides, for a launcher whose favorites are reached
 * through Launcher2Favorites. The grid size is picked once, when the class loads, by matching
 * Build.MODEL against a fixed list of models. The three grid getters then hand back those same
 * numbers on every call. The remaining overrides wrap a cursor either as Launcher2Favorites column
 * access or as an ExtendedMediaCursorMapping.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.Launcher2Favorites;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;

public class HomeShortcutsRestorerLauncher2 extends BasicHomeShortcutsRestorer {

    /**
     * These hold the screen count, the columns per screen and the rows per screen. They are
     * static, so every instance shares them, and nothing changes them after class loading.
     */
    private static int defaultNumberOfScreen;
    private static int defaultNumberOfColumn;
    private static int defaultNumberOfRow;

    static {
        // Build.MODEL is compared with String.equals, so only an exact, case-sensitive model
        // string picks a branch. The first branch that matches wins.
        if ("N-04C".equals(Build.MODEL)) {
            defaultNumberOfScreen = 7;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else if ("N-06C".equals(Build.MODEL)) {
            defaultNumberOfScreen = 7;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else if ("P-07C".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else if ("SH-03C".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else if ("L-06C".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 8;
            defaultNumberOfRow = 7;
        } else if ("SC-01D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 8;
            defaultNumberOfRow = 7;
        } else if ("SC-02D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 6;
            defaultNumberOfRow = 5;
        } else if ("Galaxy Nexus".equals(Build.MODEL)) {
            // Galaxy Nexus
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else if ("N-06D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 6;
            defaultNumberOfRow = 6;
        } else {
            // Any model not listed gets 4 screens of 4 columns by 4 rows. Every listed model has 5
            // or 7 screens.
            defaultNumberOfScreen = 4;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        }
    }

    @Override
    protected Uri getContentUri() {
        return Launcher2Favorites.CONTENT_URI;
    }

    /**
     * The RestoreContext argument is ignored, so the answer depends only on the device model.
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

    /**
     * Each call builds a new Launcher2Favorites around the caller's cursor.
     */
    @Override
    protected ShortcutColumns toColumns(Cursor cursor) {
        return new Launcher2Favorites(cursor);
    }

    /**
     * origCursorSize is passed through unchanged, and this class adds no handling of its own.
     */
    @Override
    protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int origCursorSize) {
        return new ExtendedMediaCursorMapping(cursor, origCursorSize);
    }

}
