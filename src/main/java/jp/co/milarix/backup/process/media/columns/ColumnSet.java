package jp.co.milarix.backup.process.media.columns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.CursorHelper;
import jp.co.milarix.util.ColumnDefinition;

/**
 * Base of the column sets of the backup tables. Every backup table leads with the backup id
 * column, which ties a row to its backup; the static helpers put it in front of a set's own
 * columns. An instance wraps a cursor over such a table and copies the current row into
 * ContentValues by the columns of getColumns. The static column arrays are used without an
 * instance, so subclasses may pass a null cursor.
 */
public abstract class ColumnSet extends CursorWrapper {

	/** The leading column of every backup table. */
	public static final ColumnSpec backupIdColumn = new ColumnSpec("backup_id", ColumnType.Long);

	public static final ColumnSpec BACKUP_ID = backupIdColumn;
	public static final ColumnSpec ID = backupIdColumn;
	public static final ColumnSpec rowIdColumn = backupIdColumn;
	public static final ColumnSpec leadingColumn = backupIdColumn;
	public static final ColumnSpec ownerColumn = backupIdColumn;
	public static final ColumnSpec keyColumn = backupIdColumn;
	public static final ColumnSpec baseColumn = backupIdColumn;

	private int[] columnIndexes;

	protected ColumnSet(Cursor cursor) {
		super(cursor);
	}

	public abstract ColumnSpec[] getColumns();

	/**
	 * Returns the backup id column followed by the given columns.
	 */
	protected static ColumnSpec[] withCommonColumns(ColumnSpec[] columns) {
		ColumnSpec[] all = new ColumnSpec[columns.length + 1];
		all[0] = backupIdColumn;
		System.arraycopy(columns, 0, all, 1, columns.length);
		return all;
	}

	protected static ColumnSpec[] addBaseColumns(ColumnSpec[] columns) {
		return withCommonColumns(columns);
	}

	/**
	 * Returns the columns as util ColumnDefinitions in the same order, for ColumnDefinitions
	 * wrappers over a backup table, which look a column's type up by its cursor index.
	 */
	protected static ColumnDefinition[] toDefinitions(ColumnSpec[] columns) {
		ColumnDefinition[] definitions = new ColumnDefinition[columns.length];
		for (int i = 0; i < columns.length; i++) {
			definitions[i] = new ColumnDefinition(columns[i].name,
					jp.co.milarix.util.ColumnType.valueOf(columns[i].type.name()));
		}
		return definitions;
	}

	protected static ColumnSpec[] buildColumns(ColumnSpec[] columns) {
		return withCommonColumns(columns);
	}

	protected static ColumnSpec[] columnsOf(ColumnSpec[] columns) {
		return withCommonColumns(columns);
	}

	protected static ColumnSpec[] withBaseColumns(ColumnSpec[] columns) {
		return withCommonColumns(columns);
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		fillValues(values);
		return values;
	}

	/**
	 * Copies the columns of the current row into values. A column the cursor does not have is
	 * left out.
	 */
	public void fillValues(ContentValues values) {
		ColumnSpec[] columns = getColumns();
		if (columnIndexes == null) {
			// resolved on first use: getColumns of a subclass is not ready during construction
			int[] indexes = new int[columns.length];
			for (int i = 0; i < columns.length; i++) {
				indexes[i] = getColumnIndex(columns[i].name);
			}
			columnIndexes = indexes;
		}
		for (int i = 0; i < columns.length; i++) {
			if (columnIndexes[i] >= 0) {
				CursorHelper.putColumnValue(this, columnIndexes[i], columns[i].name, columns[i].type, values);
			}
		}
	}
}
