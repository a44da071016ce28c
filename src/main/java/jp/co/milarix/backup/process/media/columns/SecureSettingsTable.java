package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of secure settings (Settings.Secure): one name and value per row.
 */
public class SecureSettingsTable extends ColumnSet {

	public static ColumnSpec nameColumn = new ColumnSpec("name", ColumnType.Text);

	public static ColumnSpec valueColumn = new ColumnSpec("value", ColumnType.Text);

	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			nameColumn, valueColumn, });

	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}

	/**
	 * Comma-joined text of the backup id column and the name column.
	 */
	public static final String keyColumns = TextUtils.join(",",
			new ColumnSpec[] { backupIdColumn, nameColumn });

	protected SecureSettingsTable() {
		super(null);
	}
}
