package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of system settings (Settings.System): one name and value per row.
 */
public class SettingsSystemColumns extends ColumnSet {

	public static ColumnSpec nameColumn = new ColumnSpec("name", ColumnType.Text);

	public static ColumnSpec valueColumn = new ColumnSpec("value", ColumnType.Text);

	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			nameColumn, valueColumn, });

	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}

	/**
	 * Both columns are exported, paired by position with labelResIds.
	 */
	public final static ColumnSpec[] minimalColumns = new ColumnSpec[] { nameColumn, valueColumn, };

	public final static int[] labelResIds = {
			R.string.colname_settings_system_name,
			R.string.colname_settings_system_value, };

	/**
	 * Comma-joined text of the backup id column and the name column.
	 */
	public static final String keyColumns = TextUtils.join(",",
			new ColumnSpec[] { backupIdColumn, nameColumn });

	public static final String sortOrder = keyColumns;

	protected SettingsSystemColumns() {
		super(null);
	}
}
