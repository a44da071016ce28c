/*
 * Copies the current row of a wrapped cursor into ContentValues using a table of column pairs.
 * Each value is read from one side of a pair and written under the other side's name. Cursor
 * indexes are resolved once in the constructor into an array parallel to getColumns(), so that
 * list must keep its length and order between calls.
 */
package jp.co.milarix.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

public abstract class ColumnMappedCursor extends CursorWrapper {
	/**
	 * A value of 1 reads each pair's first spec and writes under its second; any other value swaps
	 * them.
	 */
	public final int columnSet;
	private int[] columnIndexes;
	
	protected ColumnMappedCursor(Cursor c, int columnSet) {
		super(c);
		this.columnSet = columnSet;
		
		// getColumns runs here, before subclass fields are initialised, so it must not rely on
		// them.
		ColumnPair[] columns = getColumns();
		columnIndexes = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ColumnSpec source = getReadSpec(columns[i]);
			if(source == null){
				// -1 marks a pair with no read side; getColumnIndex also gives -1 for a name the
				// cursor lacks, and fillValues skips both.
				columnIndexes[i] = -1;
				continue;
			}
			columnIndexes[i] = getColumnIndex(source.name);
		}
	}
	
	public abstract ColumnPair[] getColumns();
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		fillValues(values);
		return values;
	}
	
	public void fillValues(ContentValues values) {
		fillValues(values, true);
	}
	
	public void fillValues(ContentValues values, boolean overwrite) {
		ColumnPair[] columns = getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columnIndexes[i] < 0) {
				// index for source appears not defined
				continue;
			}
			
			ColumnSpec target = getWriteSpec(columns[i]);
			if (target == null) {
				// no target column
				continue;
			}
			
			// With overwrite off, a non-null value already present is kept; a key holding null is
			// still replaced.
			if (!overwrite && values.containsKey(target.name) &&
					values.get(target.name) != null) {
				continue;
			}
			
			CursorHelper.putColumnValue(this,
					columnIndexes[i], target.name, target.type, values);
		}
	}
	
	public void removeTransient(ContentValues values) {
		ColumnPair[] columns = getColumns();
		for (ColumnPair pair : columns) {
			if (!pair.optional) {
				continue;
			}
			ColumnSpec target = getWriteSpec(pair);
			if (target == null) {
				continue;
			}
			values.remove(target.name);
		}
	}
	
	protected ColumnSpec getReadSpec(ColumnPair pair) {
		return columnSet == 1 ? pair.first : pair.second;
	}
	
	protected ColumnSpec getWriteSpec(ColumnPair pair) {
		return columnSet == 1 ? pair.second : pair.first;
	}
}
