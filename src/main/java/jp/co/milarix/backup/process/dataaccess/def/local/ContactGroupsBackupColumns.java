/*
 * Describes the columns stored for each backed-up contact group. The definitions pair names with
 * storage types and are gathered, through mergeCommons, into COLUMNS, which each Cursor-backed
 * instance returns from getDefinitions. UNIQUE_SORT_ORDER supplies a comma-joined key list for
 * ordering these rows. This set defines no summary columns or label IDs.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class ContactGroupsBackupColumns extends AbstractBackupColumns {
	public static final String BACKUP_NAME = "contact_groups";

	/************************************************
	 * Definitions
	 ************************************************/

	public static ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static ColumnDefinition TITLE = new ColumnDefinition("title",
			ColumnType.Text);

	public static ColumnDefinition NOTES = new ColumnDefinition("notes",
			ColumnType.Text);

	public static ColumnDefinition SYSTEM_ID = new ColumnDefinition(
			"system_id", ColumnType.Text);

	public static ColumnDefinition DELETED = new ColumnDefinition("deleted",
			ColumnType.Integer);

	public static ColumnDefinition GROUP_VISIBLE = new ColumnDefinition(
			"group_visible", ColumnType.Integer);

	public static ColumnDefinition SHOULD_SYNC = new ColumnDefinition(
			"should_sync", ColumnType.Integer);

	public static ColumnDefinition ACCOUNT_NAME = new ColumnDefinition(
			"account_name", ColumnType.Text);

	public static ColumnDefinition ACCOUNT_TYPE = new ColumnDefinition(
			"account_type", ColumnType.Text);

	public static ColumnDefinition SOURCEID = new ColumnDefinition("sourceid",
			ColumnType.Text);

	public static ColumnDefinition DIRTY = new ColumnDefinition("dirty",
			ColumnType.Integer);

	public static ColumnDefinition VERSION = new ColumnDefinition("version",
			ColumnType.Integer);

	public static ColumnDefinition SYNC1 = new ColumnDefinition("sync1",
			ColumnType.Text);

	public static ColumnDefinition SYNC2 = new ColumnDefinition("sync2",
			ColumnType.Text);

	public static ColumnDefinition SYNC3 = new ColumnDefinition("sync3",
			ColumnType.Text);

	public static ColumnDefinition SYNC4 = new ColumnDefinition("sync4",
			ColumnType.Text);

	/**
	 * Stored as an Integer like the other flag-style columns, such as DELETED and DIRTY. Its
	 * column name must be used exactly as written, leading underscore included.
	 */
	public static ColumnDefinition JSBACKUP_IS_SYNCABLE = new ColumnDefinition(
			"_jsbackup_is_syncable", ColumnType.Integer);

	/**
	 * Built during static initialisation from the fields declared above, in this order. A
	 * definition declared after this line would enter the array as null.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
			_ID,

			TITLE,

			NOTES,

			SYSTEM_ID,

			DELETED,

			GROUP_VISIBLE,

			SHOULD_SYNC,

			ACCOUNT_NAME,

			ACCOUNT_TYPE,

			SOURCEID,

			DIRTY,

			VERSION,

			SYNC1,

			SYNC2,

			SYNC3,

			SYNC4,

			JSBACKUP_IS_SYNCABLE, });

	/**
	 * Joined from BACKUP_ID then _ID. As an ORDER BY list, this groups rows by BACKUP_ID and runs
	 * them in _ID order within each group.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",",
			new ColumnDefinition[] { BACKUP_ID, _ID });

	/**
	 * Keeps no state of its own and hands the cursor to the superclass.
	 */
	public ContactGroupsBackupColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the same static COLUMNS array on every call, from every instance.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
