/*
 * Describes the calendars table for backup as typed column definitions covering sync bookkeeping,
 * naming, display and access settings. COLUMNS runs the full list through the inherited
 * mergeCommons, and getDefinitions returns it. UNIQUE_SORT_ORDER orders rows by backup and then by
 * calendar _ID. The summary arrays give the columns and labels for a short listing of this data
 * set.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CalendarsBackupColumns extends AbstractBackupColumns {

	/**
	 * Besides the columns shared with the events table, this table adds _sync_mark and the
	 * _jsbackup_is_syncable column, both stored as Integer.
	 */
	public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	public static ColumnDefinition _SYNC_ACCOUNT = new ColumnDefinition("_sync_account", ColumnType.Text);
	public static ColumnDefinition _SYNC_ACCOUNT_TYPE = new ColumnDefinition("_sync_account_type", ColumnType.Text);
	public static ColumnDefinition _SYNC_ID = new ColumnDefinition("_sync_id", ColumnType.Text);
	public static ColumnDefinition _SYNC_VERSION = new ColumnDefinition("_sync_version", ColumnType.Text);
	public static ColumnDefinition _SYNC_TIME = new ColumnDefinition("_sync_time", ColumnType.Text);
	public static ColumnDefinition _SYNC_LOCAL_ID = new ColumnDefinition("_sync_local_id", ColumnType.Long);
	public static ColumnDefinition _SYNC_DIRTY = new ColumnDefinition("_sync_dirty", ColumnType.Integer);
	public static ColumnDefinition _SYNC_MARK = new ColumnDefinition("_sync_mark", ColumnType.Integer);
	public static ColumnDefinition URL = new ColumnDefinition("url", ColumnType.Text);
	public static ColumnDefinition NAME = new ColumnDefinition("name", ColumnType.Text);
	public static ColumnDefinition DISPLAYNAME = new ColumnDefinition("displayName", ColumnType.Text);
	public static ColumnDefinition HIDDEN = new ColumnDefinition("hidden", ColumnType.Integer);
	public static ColumnDefinition COLOR = new ColumnDefinition("color", ColumnType.Integer);
	public static ColumnDefinition ACCESS_LEVEL = new ColumnDefinition("access_level", ColumnType.Integer);
	public static ColumnDefinition SELECTED = new ColumnDefinition("selected", ColumnType.Integer);
	public static ColumnDefinition SYNC_EVENTS = new ColumnDefinition("sync_events", ColumnType.Integer);
	public static ColumnDefinition LOCATION = new ColumnDefinition("location", ColumnType.Text);
	public static ColumnDefinition TIMEZONE = new ColumnDefinition("timezone", ColumnType.Text);
	public static ColumnDefinition OWNERACCOUNT = new ColumnDefinition("ownerAccount", ColumnType.Text);
	public static ColumnDefinition ORGANIZERCANRESPOND = new ColumnDefinition("organizerCanRespond", ColumnType.Integer);
	public static ColumnDefinition JSBACKUP_IS_SYNCABLE = new ColumnDefinition("_jsbackup_is_syncable", ColumnType.Integer);
	/**
	 * Must stay below the twenty-two fields it lists, since static fields initialise in source
	 * order. getDefinitions reports a column only if it appears here.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] { _ID, _SYNC_ACCOUNT,
			_SYNC_ACCOUNT_TYPE, _SYNC_ID, _SYNC_VERSION, _SYNC_TIME, _SYNC_LOCAL_ID, _SYNC_DIRTY, _SYNC_MARK, URL, NAME,
			DISPLAYNAME, HIDDEN, COLOR, ACCESS_LEVEL, SELECTED, SYNC_EVENTS, LOCATION, TIMEZONE, OWNERACCOUNT,
			ORGANIZERCANRESPOND, JSBACKUP_IS_SYNCABLE });

	/**
	 * Hands the cursor to the base class unchanged.
	 */
	public CalendarsBackupColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Empty, so no calendar column is chosen for the summary view.
	 */
	public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {};
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] { R.string.colname_contacts_name };

	/**
	 * Uses only two keys, joined with commas by TextUtils.join: rows sort by BACKUP_ID and then by
	 * calendar _ID.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] { BACKUP_ID, _ID });

	public static final String BACKUP_NAME = "calendars";

	/**
	 * Returns the shared COLUMNS array, not a copy.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
