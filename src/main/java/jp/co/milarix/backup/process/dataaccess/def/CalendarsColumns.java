/*
 * Abstract ColumnDefinitions base whose concrete subclasses must supply an account name and a name
 * through the two abstract getters.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinitions;

public abstract class CalendarsColumns extends ColumnDefinitions {

    protected CalendarsColumns(Cursor cursor) {
        super(cursor);
    }

    public abstract String getAccountName();
    
    public abstract String getName();

}
