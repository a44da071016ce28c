/*
 * Lists the four columns of the contact extensions table, one name and value pair per row, and
 * passes the cursor to the base class.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class Contact4ExtensionsColumns extends ColumnDefinitions {
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	/**
	 * The Java name and the column name differ here: PERSON_ID refers to the column person.
	 */
	public static final ColumnDefinition PERSON_ID = new ColumnDefinition(
			"person", ColumnType.Long);

	public static final ColumnDefinition NAME = new ColumnDefinition("name",
			ColumnType.Text);

	public static final ColumnDefinition VALUE = new ColumnDefinition("value",
			ColumnType.Text);

	static final ColumnDefinition[] COLUMNS = { _ID, PERSON_ID, NAME, VALUE };

	public Contact4ExtensionsColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
