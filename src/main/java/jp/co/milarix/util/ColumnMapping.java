/*
 * Links a live column to its backup column for copying in either direction; removable marks
 * columns to drop when they are not understood.
 */
package jp.co.milarix.util;

public class ColumnMapping {

	public final ColumnDefinition column;

	public final ColumnDefinition backupColumn;

	/**
	 * jsが解釈不明な場合にいったん対応するカラムを削除したいか
	 */
    public final boolean removable;

    public ColumnMapping(ColumnDefinition column, ColumnDefinition backupColumn, boolean removable) {
        // Either side may be null, meaning there is no counterpart in that direction, but not
        // both.
        if (column == null && backupColumn == null) {
            throw new NullPointerException();
        }
        this.column = column;
        this.backupColumn = backupColumn;
        this.removable = removable;
    }

    public ColumnMapping(ColumnDefinition column, ColumnDefinition backupColumn) {
        this(column, backupColumn, false);
    }
}
