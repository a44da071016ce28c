/*
 * Holds the layout, the provider URI and the cursor wrappers for restoring home shortcuts into a
 * second variant of a launcher's favorites schema, like the other BasicHomeShortcutsRestorer
 * subclasses here. The grid size is settled once, at class load, by an exact match on Build.MODEL.
 * The three getters return it unchanged and ignore their RestoreContext argument.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.FujitsuHomeFavorites00;
import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.columns.ExtendedMediaCursorMapping;

public class HomeShortcutsRestorerSecFujitsuLauncher00 extends BasicHomeShortcutsRestorer {

    private static int defaultNumberOfScreen;
    private static int defaultNumberOfColumn;
    private static int defaultNumberOfRow;

    static {
        // Only the first listed model differs, with 5 screens of 8 columns by 7 rows. The other
        // three listed models and the fallback all set 5 screens of 4 by 4.
        if ("F-01D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 8;
            defaultNumberOfRow = 7;
        } else if ("f11sha".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else if ("T-01D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else if ("F-03D".equals(Build.MODEL)) {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        } else {
            defaultNumberOfScreen = 5;
            defaultNumberOfColumn = 4;
            defaultNumberOfRow = 4;
        }
    }

    @Override
    protected Uri getContentUri() {
        return FujitsuHomeFavorites00.CONTENT_URI;
    }

    /**
     * The same static values are returned whatever context is passed.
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
     * The cursor is wrapped in the same favorites type whose CONTENT_URI getContentUri returns, so
     * reads and inserts use one schema.
     */
    @Override
    protected ShortcutColumns toColumns(Cursor cursor) {
        return new FujitsuHomeFavorites00(cursor);
    }

    /**
     * origCursorSize is passed straight through to the new mapping.
     */
    @Override
    protected ExtendedMediaCursorMapping toMappings(Cursor cursor, int origCursorSize) {
        return new ExtendedMediaCursorMapping(cursor, origCursorSize);
    }

}
