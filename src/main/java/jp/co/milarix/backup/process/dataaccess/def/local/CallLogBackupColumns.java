/*
 * Describes the call log table for backup as nine typed columns, merged by the inherited
 * mergeCommons into COLUMNS, which getDefinitions returns. The summary arrays pick five columns
 * (date, name, number, type and duration), with a string resource label at each matching index.
 * UNIQUE_SORT_ORDER orders rows by BACKUP_ID, then by _ID.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CallLogBackupColumns extends AbstractBackupColumns {

	// 通話履歴のデータ
	public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	public static ColumnDefinition NEW = new ColumnDefinition("new", ColumnType.Integer);
	public static ColumnDefinition NUMBERTYPE = new ColumnDefinition("numbertype", ColumnType.Integer);
	/**
	 * Duration and date are held as Long, while the new flag and the call type are Integer.
	 */
	public static ColumnDefinition DURATION = new ColumnDefinition("duration", ColumnType.Long);
	public static ColumnDefinition NUMBER = new ColumnDefinition("number", ColumnType.Text);
	public static ColumnDefinition TYPE = new ColumnDefinition("type", ColumnType.Integer);
	public static ColumnDefinition NUMBERLABEL = new ColumnDefinition("numberlabel", ColumnType.Text);
	public static ColumnDefinition NAME = new ColumnDefinition("name", ColumnType.Text);
	public static ColumnDefinition DATE= new ColumnDefinition("date", ColumnType.Long);

	public static final ColumnDefinition[] COLUMNS =
			mergeCommons(new ColumnDefinition[] {
					_ID,
					NEW,
					NUMBERTYPE,
					DURATION,
					NUMBER,
					TYPE,
					NUMBERLABEL,
					NAME,
					DATE,
			});

	// インデックスへの表示列
	public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
			DATE,
			NAME,
			NUMBER,
			TYPE,
			DURATION,
	};
	/**
	 * Index-matched to SUMMARY_COLUMNS, so reordering one array without the other attaches labels
	 * to the wrong column; for example, index 0 must stay the date label for DATE.
	 */
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
		R.string.colname_calllog_date,
		R.string.colname_calllog_name,
		R.string.colname_calllog_number,
		R.string.colname_calllog_type,
		R.string.colname_calllog_duration,
	};


	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
		BACKUP_ID,
		_ID,
	});

	public static final String BACKUP_NAME = "calllog";

	public CallLogBackupColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
