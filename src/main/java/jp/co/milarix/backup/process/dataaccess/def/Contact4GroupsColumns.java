/*
 * Describes the contact groups table: five columns of its own, joined with the shared sync columns
 * from SyncColumns4. The cursor goes to the base class, and getDefinitions reports the combined
 * array.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class Contact4GroupsColumns extends ColumnDefinitions implements
		SyncColumns4 {
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static final ColumnDefinition NAME = new ColumnDefinition("name",
			ColumnType.Text);

	public static final ColumnDefinition NOTES = new ColumnDefinition("notes",
			ColumnType.Text);

	public static final ColumnDefinition SHOULD_SYNC = new ColumnDefinition(
			"should_sync", ColumnType.Integer);

	/**
	 * system_id is stored as text, unlike the Long _id.
	 */
	public static final ColumnDefinition SYSTEM_ID = new ColumnDefinition(
			"system_id", ColumnType.Text);

	/**
	 * The own columns and SYNC_COLUMNS are passed to merge. That constant is visible here without
	 * qualification because the class implements SyncColumns4.
	 */
	static final ColumnDefinition[] COLUMNS = merge(new ColumnDefinition[] { _ID,
			NAME,
			NOTES,
			SHOULD_SYNC,
			SYSTEM_ID },
			SYNC_COLUMNS);

	public Contact4GroupsColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
