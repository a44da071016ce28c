/*
 * Describes the older calendar table reached through the calendar authority: eighteen columns, the
 * numeric access levels, and the content URI built from that authority. As in the newer variant,
 * the constructor hands the cursor to the base class and caches the positions of the name and
 * _sync_account columns. getName and getAccountName read through those cached positions.
 * CalendarsColumns5 and CalendarsColumns8 build on this class, inheriting these lookups.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CalendarsColumns4 extends CalendarsColumns {
	/**
	 * The access levels are ordered and rise in steps of 100, from 0 for no access to 800 for
	 * root.
	 */
	public static final int ACCESS_LEVEL_NO_ACCESS = 0;
	public static final int ACCESS_LEVEL_FREEBUSY_ACCESS = 100;
	public static final int ACCESS_LEVEL_READ_ACCESS = 200;
	public static final int ACCESS_LEVEL_RESPOND_ACCESS = 300;
	public static final int ACCESS_LEVEL_OVERRIDE_ACCESS = 400;
	public static final int ACCESS_LEVEL_CONTRIBUTOR_ACCESS = 500;
	public static final int ACCESS_LEVEL_EDITOR_ACCESS = 600;
	public static final int ACCESS_LEVEL_OWNER_ACCESS = 700;
	public static final int ACCESS_LEVEL_ROOT_ACCESS = 800;

	public static final String AUTHORITY = "calendar";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/calendars");

	public static ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	public static ColumnDefinition _SYNC_ACCOUNT = new ColumnDefinition(
			"_sync_account", ColumnType.Text);

	public static ColumnDefinition _SYNC_ID = new ColumnDefinition("_sync_id",
			ColumnType.Text);
	public static ColumnDefinition _SYNC_VERSION = new ColumnDefinition(
			"_sync_version", ColumnType.Text);
	public static ColumnDefinition _SYNC_TIME = new ColumnDefinition(
			"_sync_time", ColumnType.Text);
	public static ColumnDefinition _SYNC_LOCAL_ID = new ColumnDefinition(
			"_sync_local_id", ColumnType.Long);
	public static ColumnDefinition _SYNC_DIRTY = new ColumnDefinition(
			"_sync_dirty", ColumnType.Integer);
	public static ColumnDefinition _SYNC_MARK = new ColumnDefinition(
			"_sync_mark", ColumnType.Integer);

	public static ColumnDefinition URL = new ColumnDefinition("url",
			ColumnType.Text);
	public static ColumnDefinition NAME = new ColumnDefinition("name",
			ColumnType.Text);
	public static ColumnDefinition DISPLAYNAME = new ColumnDefinition(
			"displayName", ColumnType.Text);
	public static ColumnDefinition HIDDEN = new ColumnDefinition("hidden",
			ColumnType.Integer);
	public static ColumnDefinition COLOR = new ColumnDefinition("color",
			ColumnType.Integer);
	public static ColumnDefinition ACCESS_LEVEL = new ColumnDefinition(
			"access_level", ColumnType.Integer);
	public static ColumnDefinition SELECTED = new ColumnDefinition("selected",
			ColumnType.Integer);
	public static ColumnDefinition SYNC_EVENTS = new ColumnDefinition(
			"sync_events", ColumnType.Integer);
	public static ColumnDefinition LOCATION = new ColumnDefinition("location",
			ColumnType.Text);
	public static ColumnDefinition TIMEZONE = new ColumnDefinition("timezone",
			ColumnType.Text);
	/**
	 * Lists the eight _sync_ columns first, then the calendar's own columns; this array is the
	 * order getDefinitions reports.
	 */
	static final ColumnDefinition[] COLUMNS = { _ID, _SYNC_ACCOUNT, _SYNC_ID,
			_SYNC_VERSION, _SYNC_TIME, _SYNC_LOCAL_ID, _SYNC_DIRTY, _SYNC_MARK,
			URL, NAME, DISPLAYNAME, HIDDEN, COLOR, ACCESS_LEVEL, SELECTED,
			SYNC_EVENTS, LOCATION, TIMEZONE };

	public CalendarsColumns4(Cursor c) {
		super(c);
		INDEX_NAME = c.getColumnIndex(NAME.name);
		// In this schema the account is held in _sync_account, so getAccountName returns that
		// column.
		INDEX_ACCOUNT_NAME = c.getColumnIndex(_SYNC_ACCOUNT.name);
	}

	/**
	 * A subclass with its own COLUMNS must override this too. Static fields are resolved by the
	 * class that names them, so this method always returns these eighteen columns.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

	private final int INDEX_NAME;

	@Override
	public String getName() {
		return getString(INDEX_NAME);
	}

	private final int INDEX_ACCOUNT_NAME;

	/**
	 * Reads the cached _sync_account position, or -1 if the cursor lacks that column.
	 */
	@Override
	public String getAccountName() {
		return getString(INDEX_ACCOUNT_NAME);
	}
}
