/*
 * Defines the task summary columns as a fixed list of eight definitions, plus a processor that
 * turns raw task values into display text for the CSV. getDefinitions hands the list to the
 * ColumnDefinitions base, which is built on a task cursor. The processor starts from the default
 * string value of each cell. It reformats only the start and due dates, the start and due times,
 * and the two flag columns, while name and notes pass through unchanged.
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
public class QuatefenTaskSummaryColumns101 extends ColumnDefinitions {
	
	public static final String URI_TYPE = "vnd.android.cursor.dir/jp.co.milarix.quatefen.tasks";
	
	/**
	 * Each definition pairs a database column name with its column type and the string resource
	 * used as its label.
	 */
	public static final SummaryColumnDefinition NAME = new SummaryColumnDefinition(
			"name", ColumnType.Text, R.string.colname_quatefen_task_name
			);
	public static final SummaryColumnDefinition START_DATE = new SummaryColumnDefinition(
			"start_date", ColumnType.Integer, R.string.colname_quatefen_task_start_date
			);
	public static final SummaryColumnDefinition START_TIME = new SummaryColumnDefinition(
			"start_time", ColumnType.Integer, R.string.colname_quatefen_task_start_time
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
	 * getDefinitions returns this array, so its order is the order in which the columns are
	 * reported.
	 */
	public static final SummaryColumnDefinition[] COLUMNS = new SummaryColumnDefinition[] {
		NAME,
		START_DATE,
		START_TIME,
		DUE_DATE,
		DUE_TIME,
		NOTES,
		COMPLETED,
		IMPORTANCE,
	};

	/**
	 * ColumnDefinitionsを構築する。
	 */
	public QuatefenTaskSummaryColumns101(Cursor cursor) {
		super(cursor);
	}

	@Override
	public SummaryColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

	/**
	 * A shared static processor; columns are matched by reference (==) against the constants
	 * above, so only these exact instances get formatting.
	 */
	public static final AbstractCsvPackager.ColumnProcessor processor = new AbstractCsvPackager.ColumnProcessor.Default() {
		@Override
		public String toStringValue(ColumnDefinitions columns,
				ColumnDefinition column, int position) {
			String tmpValue = super.toStringValue(columns, column, position);
			String value = tmpValue;
			// An 8-character value such as 12345678 becomes 1234/56/78; any other length, or an
			// empty value, is returned as is.
			if(column == START_DATE) {
				if(!TextUtils.isEmpty(tmpValue) && tmpValue.length() == 8) {
					value = new StringBuilder()
							.append(tmpValue.substring(0, 4))
							.append("/")
							.append(tmpValue.substring(4, 6))
							.append("/")
							.append(tmpValue.substring(6, 8))
							.toString();
				}
			} else if(column == START_TIME) {
				// Times are left-padded to six digits and the last two are dropped: 93000 becomes
				// 093000 and then 09:30. A value longer than six characters keeps only its last
				// six.
				if(!TextUtils.isEmpty(tmpValue)) {
					tmpValue = "000000" + tmpValue; // zero padding
					tmpValue = tmpValue.substring(tmpValue.length() - 6);
					value = new StringBuilder()
							.append(tmpValue.substring(0, 2))
							.append(":")
							.append(tmpValue.substring(2, 4))
							.toString();
				}
			} else if(column == DUE_DATE) {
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
				// Only a flag of exactly 1 shows the localized completed label; 0, null or any
				// other text gives an empty cell. The label is read through BackupApplication's
				// instance, so that instance must exist when the CSV is written.
				value = "1".equals(tmpValue) ? BackupApplication.getInstance().getString(R.string.quatefen_task_completed) : "";
			} else if(column == IMPORTANCE) {
				value = "1".equals(tmpValue) ? BackupApplication.getInstance().getString(R.string.quatefen_task_important) : "";
			}
			return value;
		}
	};
}
