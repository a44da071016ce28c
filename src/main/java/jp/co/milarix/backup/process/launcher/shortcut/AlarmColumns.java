/*
 * Declares the nine columns of an alarm table as ColumnSpec constants and hands them, in COLUMNS
 * order, to MappedCursor through getColumns; unlike most of the tables here it names no content
 * URI and is abstract, so a subclass supplies the cursor through the constructor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public abstract class AlarmColumns extends MappedCursor {

	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	
	public static final ColumnSpec HOUR = new ColumnSpec("hour", ColumnType.Integer);
	
	public static final ColumnSpec MINUTES = new ColumnSpec("minutes", ColumnType.Integer);
	
	/**
	 * 曜日のbitフラグ
	 */
	public static final ColumnSpec DAYS_OF_WEEK = new ColumnSpec("daysofweek", ColumnType.Integer);

	public static final ColumnSpec ALARM_TIME = new ColumnSpec("alarmtime", ColumnType.Long);

	/**
	 * 0=OFF , 1=ON
	 */
	public static final ColumnSpec ENABLED = new ColumnSpec("enabled", ColumnType.Integer);
	
	/**
	 * 0=OFF , 1=ON
	 */
	public static final ColumnSpec VIBRATE = new ColumnSpec("vibrate", ColumnType.Integer);
	
	/**
	 * アラームメッセージ
	 */
	public static final ColumnSpec MESSAGE = new ColumnSpec("message", ColumnType.Text);
	
	/**
	 * アラームトーン
	 */
	public static final ColumnSpec ALERT = new ColumnSpec("alert", ColumnType.Text);
	
	static final ColumnSpec[] COLUMNS = {
		ID,
		HOUR,
		MINUTES,
		DAYS_OF_WEEK,
		ALARM_TIME,
		ENABLED,
		VIBRATE,
		MESSAGE,
		ALERT
	};

	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected AlarmColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * True only when every bit of flag is also set in flags: with flags 5 (binary 101), flag 4
	 * gives 5&4=4 and true, while flag 6 gives 5&6=4 and false; a flag of 0 is always true.
	 */
	public static boolean hasFlag(int flags, int flag) {
		return ((flags&flag) == flag);
	}
}
