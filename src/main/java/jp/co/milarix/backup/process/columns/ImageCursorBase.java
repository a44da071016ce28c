/*
 * Pairs 21 SecClockColumns columns with AlarmsTable columns for a wrapped Cursor through
 * ColumnMappedCursor, handing the same static table to every instance.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.SecClockColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class ImageCursorBase extends ColumnMappedCursor {
	
	/**
	 * Names differ between the two sides for the snooze entries: each SNZ_ constant pairs with the
	 * matching SNOOZE_ constant, so SNZ_COUNT goes to SNOOZE_COUNT. The SBD_ entries keep their
	 * names on both sides, and only ID passes true as a third argument.
	 */
	static final ColumnPair[] columnMappings = {
		new ColumnPair(SecClockColumns.ID, AlarmsTable.ID, true),
		new ColumnPair(SecClockColumns.ACTIVE, AlarmsTable.ACTIVE),
		new ColumnPair(SecClockColumns.CREATE_TIME, AlarmsTable.CREATE_TIME),
		new ColumnPair(SecClockColumns.ALERT_TIME, AlarmsTable.ALERT_TIME),
		new ColumnPair(SecClockColumns.ALARM_TIME, AlarmsTable.ALARM_TIME),
		new ColumnPair(SecClockColumns.REPEAT_TYPE, AlarmsTable.REPEAT_TYPE),
		new ColumnPair(SecClockColumns.NOTI_TYPE, AlarmsTable.NOTI_TYPE),
		new ColumnPair(SecClockColumns.SNZ_ACTIVE, AlarmsTable.SNOOZE_ACTIVE),
		new ColumnPair(SecClockColumns.SNZ_DURATION, AlarmsTable.SNOOZE_DURATION),
		new ColumnPair(SecClockColumns.SNZ_REPEAT, AlarmsTable.SNOOZE_REPEAT),
		new ColumnPair(SecClockColumns.SNZ_COUNT, AlarmsTable.SNOOZE_COUNT),
		new ColumnPair(SecClockColumns.DAILY_BRIEF, AlarmsTable.DAILY_BRIEF),
		new ColumnPair(SecClockColumns.SBD_ACTIVE, AlarmsTable.SBD_ACTIVE),
		new ColumnPair(SecClockColumns.SBD_DURATION, AlarmsTable.SBD_DURATION),
		new ColumnPair(SecClockColumns.SBD_TONE, AlarmsTable.SBD_TONE),
		new ColumnPair(SecClockColumns.ALARM_SOUND, AlarmsTable.ALARM_SOUND),
		new ColumnPair(SecClockColumns.ALARM_TONE, AlarmsTable.ALARM_TONE),
		new ColumnPair(SecClockColumns.VOLUME, AlarmsTable.VOLUME),
		new ColumnPair(SecClockColumns.SBD_URI, AlarmsTable.SBD_URI),
		new ColumnPair(SecClockColumns.ALARM_URI, AlarmsTable.ALARM_URI),
		new ColumnPair(SecClockColumns.NAME, AlarmsTable.NAME),
	};

	/**
	 * Both the Cursor and the int are forwarded to ColumnMappedCursor; no field is set here.
	 */
	public ImageCursorBase(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Returns the shared array, not a copy.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return columnMappings;
	}

}
