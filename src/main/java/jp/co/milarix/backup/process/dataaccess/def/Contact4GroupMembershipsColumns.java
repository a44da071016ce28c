/*
 * Describes the group membership table: five columns of its own, joined with the shared sync
 * columns that the class picks up by implementing SyncColumns4. The cursor goes to the base class,
 * and getDefinitions reports the combined array.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class Contact4GroupMembershipsColumns extends ColumnDefinitions
		implements SyncColumns4 {
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static final ColumnDefinition PERSON = new ColumnDefinition("person",
			ColumnType.Long);

	public static final ColumnDefinition GROUP_ID = new ColumnDefinition(
			"group_id", ColumnType.Long);

	/**
	 * Besides the numeric group_id, a membership also carries the group's sync account and sync id
	 * as text.
	 */
	public static final ColumnDefinition GROUP_SYNC_ACCOUNT =
			new ColumnDefinition("group_sync_account", ColumnType.Text);

	public static final ColumnDefinition GROUP_SYNC_ID =
			new ColumnDefinition("group_sync_id", ColumnType.Text);

	/**
	 * The five own columns and SYNC_COLUMNS are passed to merge. Implementing SyncColumns4 is what
	 * lets SYNC_COLUMNS be named here without qualification.
	 */
	static final ColumnDefinition[] COLUMNS = merge(new ColumnDefinition[] { _ID,
			PERSON,
			GROUP_ID,
			GROUP_SYNC_ACCOUNT,
			GROUP_SYNC_ID },
			SYNC_COLUMNS);

	public Contact4GroupMembershipsColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
