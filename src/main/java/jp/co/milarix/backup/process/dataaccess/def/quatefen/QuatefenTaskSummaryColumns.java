/*
 * Describes the task columns read from a cursor for the summary CSV, and converts raw values into
 * readable text. COLUMNS fixes the set and order that getDefinitions returns to the
 * ColumnDefinitions base. The shared processor takes the default string for each cell and then
 * reformats the due date and due time. It also turns the completed and importance flags into
 * localized labels, leaving the name and notes unchanged.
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

public class QuatefenTaskSummaryColumns extends ColumnDefinitions {
	/**
	 * MIME type in Android's content-provider form for a list of tasks.
	 */
	public static final String URI_TYPE = "vnd.android.cursor.dir/jp.co.milarix.quatefen.tasks";

	public static final SummaryColumnDefinition NAME = new SummaryColumnDefinition("name", ColumnType.Text, R.string.colname_quatefen_task_name);
	public static final SummaryColumnDefinition DUE_DATE = new SummaryColumnDefinition("due_date", ColumnType.Integer, R.string.colname_quatefen_task_due_date);
	// TODO HHMMSSで入っている。
	public static final SummaryColumnDefinition DUE_TIME = new SummaryColumnDefinition("due_time", ColumnType.Integer, R.string.colname_quatefen_task_due_time);
	public static final SummaryColumnDefinition NOTES = new SummaryColumnDefinition("notes", ColumnType.Text, R.string.colname_quatefen_task_notes);
	public static final SummaryColumnDefinition COMPLETED = new SummaryColumnDefinition("completed", ColumnType.Integer, R.string.colname_quatefen_task_completed);
	public static final SummaryColumnDefinition IMPORTANCE = new SummaryColumnDefinition("importance", ColumnType.Integer, R.string.colname_quatefen_task_importance);

	public static final SummaryColumnDefinition[] COLUMNS =
		{
		NAME,
		DUE_DATE,
		DUE_TIME,
		NOTES,
		COMPLETED,
		IMPORTANCE
		};

	public static final AbstractCsvPackager.ColumnProcessor processor = new AbstractCsvPackager.ColumnProcessor.Default() {
		public String toStringValue(
				ColumnDefinitions cursor,
				ColumnDefinition column,
				int index) {
			String value = super.toStringValue(cursor, column, index);

			if (column == DUE_DATE) {
				// Only an eight-character value is split into 4/2/2 parts, e.g. "12345678" becomes
				// "1234/56/78". Any other length passes through unchanged.
				if (!TextUtils.isEmpty(value) && value.length() == 8) {
					value = value.substring(0, 4) + "/" + value.substring(4, 6) + "/" + value.substring(6, 8);
				}
			} else if (column == DUE_TIME) {
				if (!TextUtils.isEmpty(value)) {
					// Left-pads to six digits, then keeps hours and minutes and drops seconds. For
					// example, "93000" becomes "00000093000", then "093000", then "09:30".
					value = "000000" + value;
					value = value.substring(value.length() - 6);
					value = value.substring(0, 2) + ":" + value.substring(2, 4);
				}
			} else if (column == COMPLETED) {
				// "1" becomes the completed label; any other value, including null, becomes an
				// empty string.
				if ("1".equals(value)) {
					value = BackupApplication.getInstance().getString(R.string.quatefen_task_completed);
				} else {
					value = "";
				}
			} else if (column == IMPORTANCE) {
				// Importance follows the same rule, with only "1" mapped to the important label.
				if ("1".equals(value)) {
					value = BackupApplication.getInstance().getString(R.string.quatefen_task_important);
				} else {
					value = "";
				}
			}
			return value;
		}
	};

	public QuatefenTaskSummaryColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public SummaryColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
