/*
 * Declares the dictionary word columns as specs: the full list extended by addBaseColumns, the
 * single word column used for export with its one title, and a comma-joined string of the row id
 * and _id specs.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of dictionary words.
 */
public class DictionaryTable extends ColumnSet {

	public static ColumnSpec idColumn = new ColumnSpec("_id", ColumnType.Long);

	public static ColumnSpec localeColumn = new ColumnSpec("locale",
			ColumnType.Text);

	public static ColumnSpec wordColumn = new ColumnSpec("word",
			ColumnType.Text);

	public static ColumnSpec appIdColumn = new ColumnSpec("appid",
			ColumnType.Integer);

	public static ColumnSpec frequencyColumn = new ColumnSpec("frequency",
			ColumnType.Integer);

	/**
	 * Captures the spec objects present when the class initializes; later reassignment of the
	 * non-final fields is not reflected here.
	 */
	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			idColumn, localeColumn, wordColumn, appIdColumn, frequencyColumn, });

	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}

	public final static ColumnSpec[] wordColumns = new ColumnSpec[] { wordColumn, };

	public final static int[] titleResIds = { R.string.colname_dictionary_word, };

	public static final String joinedIdColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, idColumn });

	protected DictionaryTable() {
		super(null);
	}

}
