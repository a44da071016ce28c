/*
 * Adds one shared selected_flag integer column definition for subclasses, which include it in
 * their own definition arrays. The Cursor goes straight to ColumnDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public abstract class SelectableColumns extends ColumnDefinitions {
    
    public static final ColumnDefinition SELECTED_FLAG = new ColumnDefinition("selected_flag", ColumnType.Integer);
    
    protected SelectableColumns(Cursor cursor) {
        super(cursor);
    }
}
