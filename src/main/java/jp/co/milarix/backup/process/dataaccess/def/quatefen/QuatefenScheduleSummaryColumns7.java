/*
 * Defines the ten summary columns of a schedule cursor that uses the schedule_date, start_time,
 * place, status, meridiem and colorCode names, and a CSV processor for them. The label resources
 * are the same as in QuatefenScheduleSummaryColumns101. Unlike that class, this processor leaves
 * date and time values as the default gives them and rewrites only three columns. The importance
 * and status flags become a localized word or an empty string, and a meridiem code becomes a
 * localized period name.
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

public class QuatefenScheduleSummaryColumns7 extends ColumnDefinitions {
	/**
	 * This is the same string as the 101 class's URI_TYPE, so the type alone does not tell the two
	 * layouts apart. QuatefenSummaryCreator chooses between them by inspecting stored task URIs.
	 */
	public static final String URI_TYPE = "vnd.android.cursor.dir/jp.co.milarix.quatefen.schedules";
	
	public static final SummaryColumnDefinition SCHEDULE_DATE = new SummaryColumnDefinition(
			"schedule_date", ColumnType.Text, R.string.colname_quatefen_schedule_schedule_date);
	public static final SummaryColumnDefinition START_TIME = new SummaryColumnDefinition(
			"start_time", ColumnType.Text, R.string.colname_quatefen_schedule_start_time);
	public static final SummaryColumnDefinition END_TIME = new SummaryColumnDefinition(
			"end_time", ColumnType.Text, R.string.colname_quatefen_schedule_end_time);
	public static final SummaryColumnDefinition TITLE = new SummaryColumnDefinition(
			"title", ColumnType.Text, R.string.colname_quatefen_schedule_title);
	public static final SummaryColumnDefinition CONTENT = new SummaryColumnDefinition(
			"content", ColumnType.Text, R.string.colname_quatefen_schedule_content);
	public static final SummaryColumnDefinition PLACE = new SummaryColumnDefinition(
			"place", ColumnType.Text, R.string.colname_quatefen_schedule_place);
	public static final SummaryColumnDefinition IMPORTANCE = new SummaryColumnDefinition(
			"importance", ColumnType.Integer, R.string.colname_quatefen_schedule_importance);
	public static final SummaryColumnDefinition STATUS = new SummaryColumnDefinition(
			"status", ColumnType.Integer, R.string.colname_quatefen_schedule_status);
	public static final SummaryColumnDefinition MERIDIEM = new SummaryColumnDefinition(
			"meridiem", ColumnType.Integer, R.string.colname_quatefen_schedule_meridiem);
	public static final SummaryColumnDefinition COLORCODE = new SummaryColumnDefinition(
			"colorCode", ColumnType.Integer, R.string.colname_quatefen_schedule_colorCode);

	/**
	 * The columns follow the same order as the 101 layout, so the labels line up position by
	 * position.
	 */
	public static final SummaryColumnDefinition[] COLUMNS = {
		SCHEDULE_DATE, START_TIME, END_TIME, TITLE, CONTENT, PLACE, IMPORTANCE, STATUS, MERIDIEM, COLORCODE
	};
	
	/**
	 * Indexed by the meridiem code, in the same order as in QuatefenScheduleSummaryColumns101.
	 * Position 0 is none and position 1 is all day.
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
			// Starts from the default text for the cell and replaces it only for the three columns
			// below. Because comparison is by identity, only these constants match.
			String ret = super.toStringValue(item, column, index);
			// Only the exact text 1 becomes the important label. Any other value, including 0 and
			// null, becomes an empty string.
			if (column == IMPORTANCE) {
				if ("1".equals(ret)) {
					ret = BackupApplication.getInstance().getString(
							R.string.quatefen_schedule_important);
				} else {
					ret = "";
				}
			} else if (column == STATUS) {
				// Only the exact text 1 becomes the completed label, and any other value becomes
				// empty.
				if ("1".equals(ret)) {
					ret = BackupApplication.getInstance().getString(
							R.string.quatefen_schedule_completed);
				} else {
					ret = "";
				}
			} else if (column == MERIDIEM) {
				// Empty or non-digit codes, and codes of 9 or more, keep their raw text. For
				// example, code 3 becomes the morning label and code 1 the all-day label.
				if (!TextUtils.isEmpty(ret) && TextUtils.isDigitsOnly(ret)) {
					int code = Integer.parseInt(ret);
					if (0 <= code && code < MERIDIEM_RESOURCES.length) {
						ret = BackupApplication.getInstance().getString(
								MERIDIEM_RESOURCES[code]); 
					}
				}
			}
			
			return ret;
		}
	};
	
	public QuatefenScheduleSummaryColumns7(Cursor cursor) {
		super(cursor);
	}

	@Override
	public SummaryColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

}
