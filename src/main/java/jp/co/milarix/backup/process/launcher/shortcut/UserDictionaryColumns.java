/*
 * Names the five columns of a word table keyed by locale, with an app id and a frequency, and
 * gives them in COLUMNS order to MappedCursor through getColumns; no content URI is defined here,
 * and the protected constructor passes a null cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class UserDictionaryColumns extends MappedCursor {
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);

	public static final ColumnSpec LOCALE = new ColumnSpec("locale", ColumnType.Text);

	public static final ColumnSpec WORD = new ColumnSpec("word", ColumnType.Text);

	public static final ColumnSpec APP_ID = new ColumnSpec("appid", ColumnType.Integer);

	public static final ColumnSpec FREQUENCY = new ColumnSpec("frequency", ColumnType.Integer);

	static final ColumnSpec[] COLUMNS = {
		ID,
		LOCALE,
		WORD,
		APP_ID,
		FREQUENCY
	};

	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected UserDictionaryColumns() {
		super(null);	
	}
}
