/*
 * Supplies the grid size, the provider URI and the cursor wrappers used to restore home shortcuts
 * for one launcher's favorites schema through BasicHomeShortcutsRestorer. At class load, one exact
 * Build.MODEL match sets 5 screens of 4 by 4, and every other model gets 4 screens of 4 by 4. The
 * getters return those static values and ignore the RestoreContext passed in.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.FujitsuHomeFavorites;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;

public class HomeShortcutsRestorerSecFujitsuLauncher extends BasicHomeShortcutsRestorer {

    private static int defaultNumberOfScreen;
    private static int defaultNumberOfColumn;
    private static int defaultNumberOfRow;

    static {
        // The comparison is exact and case-sensitive, so any other spelling of the model falls to
        // the default.
        if ("F-12C".equals(Build.MODEL)) {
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
    protected Uri getContentUri() {
        return FujitsuHomeFavorites.CONTENT_URI;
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
        // A new column-access object is built around the caller's cursor on each call.
        return new FujitsuHomeFavorites(cursor);
    }

    /**
     * origCursorSize is forwarded unchanged to the mapping.
     */
    @Override
    protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int origCursorSize) {
        return new ExtendedMediaCursorMapping(cursor, origCursorSize);
    }

}
