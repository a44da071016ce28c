/*
 * Builds column definitions at run time from the column names that getColumnNames reports,
 * declaring every one as Text. The result is cached per instance on the first getDefinitions call.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import java.util.ArrayList;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * 動的にColumnDefinitionを作成する
 *
 */
public class DynaColumns extends ColumnDefinitions {
	ColumnDefinition[] COLUMNS;
	/**
	 * コンストラクタ
	 * @param cursor カーソル
	 */
	public DynaColumns(Cursor cursor) {
		super(cursor);

	}

	protected ColumnDefinition[] createDefs() {
		String[] cols = getColumnNames();
		ArrayList<ColumnDefinition> cs = new ArrayList<ColumnDefinition>();

		for (String c : cols) {
			ColumnDefinition cd = new ColumnDefinition(c, ColumnType.Text);
			cs.add(cd);
		}

		return cs.toArray(new ColumnDefinition[cs.size()]);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Null means not yet built; an empty name list gives an empty array, which is non-null and
		// so is also cached.
		if (null == COLUMNS )
			COLUMNS = createDefs();

		return COLUMNS;
	}
}
