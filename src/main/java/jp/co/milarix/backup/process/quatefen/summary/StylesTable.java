/*
 * Styles file rows, exported with BaseFileTable's URI column and formatter.
 */
package jp.co.milarix.backup.process.quatefen.summary;

import android.database.Cursor;

public class StylesTable extends BaseFileTable {
    public StylesTable(Cursor cursor) {
        super(cursor);
    }
}
