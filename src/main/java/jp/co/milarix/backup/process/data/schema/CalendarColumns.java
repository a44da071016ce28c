package jp.co.milarix.backup.process.data.schema;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.CalendarRowBase;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * A row of the calendar provider before API 14 (content://calendar/calendars,
 * content://com.android.calendar/calendars) as the calendar selection reads it: its name, its
 * account, and the columns an event is assigned to the calendar with.
 */
public class CalendarColumns extends CalendarRowBase {

	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	public static final ColumnSpec ACCOUNT_NAME = new ColumnSpec("_sync_account", ColumnType.Text);
	public static final ColumnSpec ACCOUNT_TYPE = new ColumnSpec("_sync_account_type", ColumnType.Text);
	public static final ColumnSpec NAME = new ColumnSpec("name", ColumnType.Text);
	public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("displayName", ColumnType.Text);
	public static final ColumnSpec OWNER_ACCOUNT = new ColumnSpec("ownerAccount", ColumnType.Text);

	static final ColumnSpec[] COLUMNS = { ID, ACCOUNT_NAME, ACCOUNT_TYPE, NAME, DISPLAY_NAME, OWNER_ACCOUNT };

	public CalendarColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	@Override
	public String getName() {
		return getString(getColumnIndex(NAME.name));
	}

	@Override
	public String getAccountName() {
		return getString(getColumnIndex(ACCOUNT_NAME.name));
	}
}
