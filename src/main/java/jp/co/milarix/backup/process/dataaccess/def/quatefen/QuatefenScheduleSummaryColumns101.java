/*
 * Defines the ten summary columns of a schedule cursor whose dates and times are stored as
 * numbers, and a CSV processor that turns raw values into readable text. The processor first takes
 * the default string from its base class, then rewrites it by column. A Julian day number becomes
 * year/month/day and a minute count becomes hh:mm. The importance and completion flags become a
 * localized word or an empty string, and a timeslot code becomes a localized period name. Columns
 * not matched, and values that are empty or not all digits, keep the default text.
 */
package jp.co.milarix.backup.process.dataaccess.def.quatefen;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import java.text.DecimalFormat;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.SummaryColumnDefinition;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class QuatefenScheduleSummaryColumns101 extends ColumnDefinitions {
	public static final String URI_TYPE = "vnd.android.cursor.dir/jp.co.milarix.quatefen.schedules";
	
	public static final SummaryColumnDefinition DATE_START = new SummaryColumnDefinition(
			"date_start", ColumnType.Text, R.string.colname_quatefen_schedule_schedule_date);
	public static final SummaryColumnDefinition TIME_START = new SummaryColumnDefinition(
			"time_start", ColumnType.Text, R.string.colname_quatefen_schedule_start_time);
	public static final SummaryColumnDefinition TIME_END = new SummaryColumnDefinition(
			"time_end", ColumnType.Text, R.string.colname_quatefen_schedule_end_time);
	public static final SummaryColumnDefinition TITLE = new SummaryColumnDefinition(
			"title", ColumnType.Text, R.string.colname_quatefen_schedule_title);
	public static final SummaryColumnDefinition CONTENT = new SummaryColumnDefinition(
			"content", ColumnType.Text, R.string.colname_quatefen_schedule_content);
	public static final SummaryColumnDefinition LOCATION = new SummaryColumnDefinition(
			"location", ColumnType.Text, R.string.colname_quatefen_schedule_place);
	public static final SummaryColumnDefinition IMPORTANCE = new SummaryColumnDefinition(
			"importance", ColumnType.Integer, R.string.colname_quatefen_schedule_importance);
	public static final SummaryColumnDefinition COMPLETION = new SummaryColumnDefinition(
			"completion", ColumnType.Integer, R.string.colname_quatefen_schedule_status);
	public static final SummaryColumnDefinition TIMESLOT = new SummaryColumnDefinition(
			"timeslot", ColumnType.Integer, R.string.colname_quatefen_schedule_meridiem);
	public static final SummaryColumnDefinition CHAR_COLOR = new SummaryColumnDefinition(
			"char_color", ColumnType.Integer, R.string.colname_quatefen_schedule_colorCode);

	/**
	 * The order of this array is the order in which getDefinitions reports the columns.
	 */
	public static final SummaryColumnDefinition[] COLUMNS = {
		DATE_START,
		TIME_START,
		TIME_END,
		TITLE,
		CONTENT,
		LOCATION,
		IMPORTANCE,
		COMPLETION,
		TIMESLOT,
		CHAR_COLOR,
	};
	
	/**
	 * Indexed by timeslot code, from 0 for none and 1 for all day up to 8 for midnight. The
	 * processor checks codes against this array's length, so adding an entry extends the range of
	 * accepted codes.
	 */
	public static final int[] MERIDIEM_RESOURCES = {
		R.string.quatefen_schedule_meridiem_none,
		R.string.quatefen_schedule_meridiem_allday,
		R.string.quatefen_schedule_meridiem_early_morning,
		R.string.quatefen_schedule_meridiem_morning,
		R.string.quatefen_schedule_meridiem_noon,
		R.string.quatefen_schedule_meridiem_afternoon,
		R.string.quatefen_schedule_meridiem_evening,
		R.string.quatefen_schedule_meridiem_night,
		R.string.quatefen_schedule_meridiem_midnight,
	};
	
	public static final AbstractCsvPackager.ColumnProcessor processor = new AbstractCsvPackager.ColumnProcessor.Default() {
		@Override
		public String toStringValue(ColumnDefinitions item, ColumnDefinition column, int index) {
			String ret = super.toStringValue(item, column, index);
			if (column == DATE_START) {
				// Only all-digit text is converted, so an empty value or one already formatted is
				// left as it is. setJulianDay fills year, a zero-based month and monthDay, and the
				// month is shifted by one. For example, day 2440588 gives 1970/1/1, with no zero
				// padding.
				if (!TextUtils.isEmpty(ret) && TextUtils.isDigitsOnly(ret)) {
					Time time = new Time();
					time.setJulianDay(Integer.valueOf(ret));
					ret = new StringBuilder()
						.append(time.year).append("/")
						.append((time.month + 1)).append("/")
						.append(time.monthDay)
						.toString();
				}
			} else if (column == TIME_START) {
				if (!TextUtils.isEmpty(ret) && TextUtils.isDigitsOnly(ret)) {
					// The value is read as minutes since midnight. For example, 545 gives 09:05,
					// with both parts padded to two digits by the 00 pattern. Hours are not
					// wrapped, so 1500 gives 25:00.
					DecimalFormat f = new DecimalFormat("00");
					int val = Integer.parseInt(ret);
					ret = new StringBuilder()
						.append(f.format(val / 60)).append(":")
						.append(f.format(val % 60))
						.toString();
				}
			} else if (column == TIME_END) {
				// Uses the same minute-count conversion as the start time.
				if (!TextUtils.isEmpty(ret) && TextUtils.isDigitsOnly(ret)) {
					DecimalFormat f = new DecimalFormat("00");
					int val = Integer.parseInt(ret);
					ret = new StringBuilder()
						.append(f.format(val / 60)).append(":")
						.append(f.format(val % 60))
						.toString();
				}
			} else if (column == IMPORTANCE) {
				// Only the exact text 1 counts as important. A value of 0, null or anything else
				// yields an empty cell rather than the raw number.
				if ("1".equals(ret)) {
					ret = BackupApplication.getInstance().getString(
							R.string.quatefen_schedule_important);
				} else {
					ret = "";
				}
			} else if (column == COMPLETION) {
				// Only the exact text 1 marks the schedule as completed, and any other value
				// becomes empty.
				if ("1".equals(ret)) {
					ret = BackupApplication.getInstance().getString(
							R.string.quatefen_schedule_completed);
				} else {
					ret = "";
				}
			} else if (column == TIMESLOT) {
				if (!TextUtils.isEmpty(ret) && TextUtils.isDigitsOnly(ret)) {
					int code = Integer.parseInt(ret);
					// Codes outside 0 to 8 keep their raw digits, so unknown codes still appear in
					// the output.
					if (0 <= code && code < MERIDIEM_RESOURCES.length) {
						ret = BackupApplication.getInstance().getString(
								MERIDIEM_RESOURCES[code]); 
					}
				}
			}
			
			return ret;
		}
	};
	
	public QuatefenScheduleSummaryColumns101(Cursor cursor) {
		super(cursor);
	}

	@Override
	public SummaryColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

}
