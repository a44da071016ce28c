/*
 * Column layout of the backed-up app package table: package name and application name, with
 * backup_id prepended by mergeCommons.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class ApkBackupColumns extends AbstractBackupColumns {
	public static final String BACKUP_NAME = "apk";
	
	public static ColumnDefinition PACKAGE_NAME =
		new ColumnDefinition("package_name", ColumnType.Text);
	public static ColumnDefinition APPLICATION_NAME =
		new ColumnDefinition("application_name", ColumnType.Text);
	
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
			PACKAGE_NAME,
			APPLICATION_NAME,
	});
	
	/**
	 * Both summary columns are labelled by position from SUMMARY_COLUMN_NAME_RES_ID.
	 */
	public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
		PACKAGE_NAME,
		APPLICATION_NAME,
	};
	
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
		R.string.colname_apk_package_name,
		R.string.colname_apk_application_name,
	};
	
	/**
	 * Rows sort by backup id and then package name, so the package name identifies a row within
	 * one backup.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
		BACKUP_ID,
		PACKAGE_NAME,
	});
	
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
	
	public ApkBackupColumns(Cursor delegate) {
		super(delegate);
	}
}
