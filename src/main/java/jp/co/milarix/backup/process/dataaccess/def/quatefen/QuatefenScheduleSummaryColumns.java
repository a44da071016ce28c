/*
 * Describes the schedule columns read from a cursor for the summary CSV, and how their raw values
 * become display text. Each definition pairs a cursor column name, its type and a label string
 * resource. COLUMNS fixes the set and order that getDefinitions hands to the ColumnDefinitions
 * base. The shared processor takes the default string value first. It then rewrites the importance
 * and status flags and the meridiem number into localized strings from the application instance.
 */
package jp.co.milarix.backup.process.dataaccess.def.quatefen;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.SummaryColumnDefinition;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class QuatefenScheduleSummaryColumns extends ColumnDefinitions {
	/**
	 * MIME type in Android's content-provider form for a list of schedules.
	 */
	public static final String URI_TYPE = "vnd.android.cursor.dir/jp.co.milarix.quatefen.schedules";

	public static final SummaryColumnDefinition SCHEDULE_DATE = new SummaryColumnDefinition("schedule_date", ColumnType.Text, R.string.colname_quatefen_schedule_schedule_date);
	public static final SummaryColumnDefinition START_TIME = new SummaryColumnDefinition("start_time", ColumnType.Text, R.string.colname_quatefen_schedule_start_time);
	public static final SummaryColumnDefinition END_TIME = new SummaryColumnDefinition("end_time", ColumnType.Text, R.string.colname_quatefen_schedule_end_time);
	public static final SummaryColumnDefinition TITLE = new SummaryColumnDefinition("title", ColumnType.Text, R.string.colname_quatefen_schedule_title);
	public static final SummaryColumnDefinition CONTENT = new SummaryColumnDefinition("content", ColumnType.Text, R.string.colname_quatefen_schedule_content);
	public static final SummaryColumnDefinition PLACE = new SummaryColumnDefinition("place", ColumnType.Text, R.string.colname_quatefen_schedule_place);
	public static final SummaryColumnDefinition IMPORTANCE = new SummaryColumnDefinition("importance", ColumnType.Integer, R.string.colname_quatefen_schedule_importance);
	public static final SummaryColumnDefinition STATUS = new SummaryColumnDefinition("status", ColumnType.Integer, R.string.colname_quatefen_schedule_status);
	public static final SummaryColumnDefinition MERIDIEM = new SummaryColumnDefinition("meridiem", ColumnType.Integer, R.string.colname_quatefen_schedule_meridiem);
	public static final SummaryColumnDefinition COLORCODE = new SummaryColumnDefinition("colorCode", ColumnType.Integer, R.string.colname_quatefen_schedule_colorCode);

	/**
	 * Returned as-is by getDefinitions, so a definition declared above but left out of this array
	 * is not reported.
	 */
	public static final SummaryColumnDefinition[] COLUMNS =
		{
		SCHEDULE_DATE,
		START_TIME,
		END_TIME,
		TITLE,
		CONTENT,
		PLACE,
		IMPORTANCE,
		STATUS,
		MERIDIEM,
		COLORCODE
		};

	/**
	 * Indexed by the stored meridiem number, so the position of each entry matters: 0 maps to
	 * none, 1 to all-day, and so on up to 8 for midnight. Reordering or inserting entries changes
	 * how existing data is labelled.
	 */
	public static final int[] MERIDIEM_RESOURCES =
		{
		R.string.quatefen_schedule_meridiem_none,
		R.string.quatefen_schedule_meridiem_allday,
		R.string.quatefen_schedule_meridiem_early_morning,
		R.string.quatefen_schedule_meridiem_morning,
		R.string.quatefen_schedule_meridiem_noon,
		R.string.quatefen_schedule_meridiem_afternoon,
		R.string.quatefen_schedule_meridiem_evening,
		R.string.quatefen_schedule_meridiem_night,
		R.string.quatefen_schedule_meridiem_midnight
		};

	public static final AbstractCsvPackager.ColumnProcessor processor = new AbstractCsvPackager.ColumnProcessor.Default() {
		public String toStringValue(
				ColumnDefinitions cursor,
				ColumnDefinition column,
				int index) {

			// Starts from the default text and only rewrites it for the columns matched below.
			// Matching compares with == against these constants, so only these exact instances
			// trigger a rewrite.
			String value = super.toStringValue(cursor, column, index);

			if (column == IMPORTANCE) {
				// Only "1" becomes the important label; any other value, including null, "0" or
				// "2", becomes an empty string.
				if ("1".equals(value)) {
					value = BackupApplication.getInstance().getString(R.string.quatefen_schedule_important);
				} else {
					value = "";
				}
			} else if (column == STATUS) {
				// Same rule as importance: "1" becomes the completed label and everything else
				// becomes empty.
				if ("1".equals(value)) {
					value = BackupApplication.getInstance().getString(R.string.quatefen_schedule_completed);
				} else {
					value = "";
				}
			} else if (column == MERIDIEM) {
				// The isEmpty check covers null and "", and isDigitsOnly rejects signs, so a value
				// like "-1" is left as raw text and never parsed.
				if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
					int intValue = Integer.parseInt(value);
					// Out-of-range numbers such as "9" fail this check and keep their raw digits;
					// "3" passes and becomes the morning string.
					if (intValue >= 0 && intValue < MERIDIEM_RESOURCES.length) {
						value = BackupApplication.getInstance().getString(MERIDIEM_RESOURCES[intValue]);
					}
				}
			}
			return value;
		}
	};

	public QuatefenScheduleSummaryColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public SummaryColumnDefinition[] getDefinitions() {
		return QuatefenScheduleSummaryColumns.COLUMNS;
	}
}
