/*
 * Pairs seven CalendarAlert columns with CalendarAlertsTable columns for a wrapped Cursor through
 * ColumnMappedCursor.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.CalendarAlert;
import jp.co.milarix.backup.process.media.columns.CalendarAlertsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class SmallCursorMapping extends ColumnMappedCursor {
	/**
	 * ID and EVENT_ID pass true as a third argument, while BEGIN, END, ALARM_TIME, STATE and
	 * MINUTES use the two-argument form. Each constant pairs with the same-named one on the other
	 * side.
	 */
	static final ColumnPair[] smallMappings = {
		new ColumnPair(CalendarAlert.ID,
				CalendarAlertsTable.ID, true),
		new ColumnPair(CalendarAlert.EVENT_ID,
				CalendarAlertsTable.EVENT_ID, true),
		new ColumnPair(CalendarAlert.BEGIN,
				CalendarAlertsTable.BEGIN),
		new ColumnPair(CalendarAlert.END,
				CalendarAlertsTable.END),
		new ColumnPair(CalendarAlert.ALARM_TIME,
				CalendarAlertsTable.ALARM_TIME),
		new ColumnPair(CalendarAlert.STATE,
				CalendarAlertsTable.STATE),
		new ColumnPair(CalendarAlert.MINUTES,
				CalendarAlertsTable.MINUTES),
	};

	public SmallCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Returns the same static array for every instance.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return smallMappings;
	}

}
