/*
 * Describes the six task columns written to the task summary CSV, plus a processor that formats
 * their raw values. The constructor only passes the task cursor to ColumnDefinitions, and
 * getDefinitions returns COLUMNS. QuatefenSummaryCreator7 pairs an instance with the static
 * processor when it writes the tasks CSV. Only due date, due time and the two flag columns are
 * reformatted, while name and notes keep the default string value.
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

/**
 * Jorteのタスクテーブル
 */
public class QuatefenTaskSummaryColumns7 extends ColumnDefinitions {
	
	/**
	 * Lets QuatefenSummaryCreator7 find this data type's table name through the user_app_data_cursor
	 * lookup.
	 */
	public static final String URI_TYPE = "vnd.android.cursor.dir/jp.co.milarix.quatefen.tasks";
	
	public static final SummaryColumnDefinition NAME = new SummaryColumnDefinition(
			"name", ColumnType.Text, R.string.colname_quatefen_task_name
			);
	public static final SummaryColumnDefinition DUE_DATE = new SummaryColumnDefinition(
			"due_date", ColumnType.Integer, R.string.colname_quatefen_task_due_date
			);
	public static final SummaryColumnDefinition DUE_TIME = new SummaryColumnDefinition(
			"due_time", ColumnType.Integer, R.string.colname_quatefen_task_due_time
			);
	public static final SummaryColumnDefinition NOTES = new SummaryColumnDefinition(
			"notes", ColumnType.Text, R.string.colname_quatefen_task_notes
			);
	public static final SummaryColumnDefinition COMPLETED = new SummaryColumnDefinition(
			"completed", ColumnType.Integer, R.string.colname_quatefen_task_completed
			);
	public static final SummaryColumnDefinition IMPORTANCE = new SummaryColumnDefinition(
			"importance", ColumnType.Integer, R.string.colname_quatefen_task_importance
			);

	/**
	 * The order here is the order getDefinitions reports.
	 */
	public static final SummaryColumnDefinition[] COLUMNS = new SummaryColumnDefinition[] {
		NAME,
		DUE_DATE,
		DUE_TIME,
		NOTES,
		COMPLETED,
		IMPORTANCE,
	};

	/**
	 * ColumnDefinitionsを構築する。
	 */
	public QuatefenTaskSummaryColumns7(Cursor cursor) {
		super(cursor);
	}

	@Override
	public SummaryColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

	/**
	 * Matching uses reference equality against the constants above, so a different definition
	 * object with the same name is not formatted.
	 */
	public static final AbstractCsvPackager.ColumnProcessor processor = new AbstractCsvPackager.ColumnProcessor.Default() {
		@Override
		public String toStringValue(ColumnDefinitions columns,
				ColumnDefinition column, int position) {
			String tmpValue = super.toStringValue(columns, column, position);
			String value = tmpValue;
			// Exactly eight characters are split 4/2/2 with slashes, so 12345678 becomes
			// 1234/56/78; any other length passes through unchanged.
			if(column == DUE_DATE) {
				if(!TextUtils.isEmpty(tmpValue) && tmpValue.length() == 8) {
					value = new StringBuilder()
							.append(tmpValue.substring(0, 4))
							.append("/")
							.append(tmpValue.substring(4, 6))
							.append("/")
							.append(tmpValue.substring(6, 8))
							.toString();
				}
			} else if(column == DUE_TIME) {
				// Pads to six digits and keeps the first four as HH:MM: 1505 becomes 001505 and
				// then 00:15, and 153000 becomes 15:30.
				if(!TextUtils.isEmpty(tmpValue)) {
					tmpValue = "000000" + tmpValue; // zero padding
					tmpValue = tmpValue.substring(tmpValue.length() - 6);
					value = new StringBuilder()
							.append(tmpValue.substring(0, 2))
							.append(":")
							.append(tmpValue.substring(2, 4))
							.toString();
				}
			} else if(column == COMPLETED) {
				// Only the text 1 maps to a label; any other value, including null, becomes an
				// empty string rather than the raw value.
				value = "1".equals(tmpValue) ? BackupApplication.getInstance().getString(R.string.quatefen_task_completed) : "";
			} else if(column == IMPORTANCE) {
				value = "1".equals(tmpValue) ? BackupApplication.getInstance().getString(R.string.quatefen_task_important) : "";
			}
			return value;
		}
	};
}
