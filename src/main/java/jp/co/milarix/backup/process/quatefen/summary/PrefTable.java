/*
 * Pref file rows, exported with BaseFileTable's URI column and formatter.
 */
package jp.co.milarix.backup.process.quatefen.summary;

import android.database.Cursor;

public class PrefTable extends BaseFileTable {
    public PrefTable(Cursor cursor) {
        super(cursor);
    }
}
