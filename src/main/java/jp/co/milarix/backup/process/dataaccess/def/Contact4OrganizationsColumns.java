/*
 * Describes the contact organizations table with its column definitions and passes the cursor to
 * the base class. getDefinitions reports the seven columns listed in COLUMNS.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class Contact4OrganizationsColumns extends ColumnDefinitions {
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static final ColumnDefinition COMPANY = new ColumnDefinition(
			"company", ColumnType.Text);

	public static final ColumnDefinition TITLE = new ColumnDefinition("title",
			ColumnType.Text);

	public static final ColumnDefinition ISPRIMARY = new ColumnDefinition(
			"isprimary", ColumnType.Integer);

	public static final ColumnDefinition TYPE = new ColumnDefinition("type",
			ColumnType.Integer);

	public static final ColumnDefinition LABEL = new ColumnDefinition("label",
			ColumnType.Text);

	/**
	 * The Java name and the column name differ here: PERSON_ID refers to the column person.
	 */
	public static final ColumnDefinition PERSON_ID = new ColumnDefinition(
			"person", ColumnType.Long);

	public static final ColumnDefinition DEPARTMENT = new ColumnDefinition(
			"department", ColumnType.Text);

	/**
	 * This single shared array is what every instance returns, in this order.
	 */
	static final ColumnDefinition[] COLUMNS = { _ID, COMPANY, TITLE, ISPRIMARY,
			TYPE, LABEL, PERSON_ID };

	public Contact4OrganizationsColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
