/*
 * Declares the columns of the user_app_data_cursor table as specs: the full list, extended by
 * addBaseColumns, and a two-column export subset whose headers come from titleResIds.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of the user_app_data_cursor table.
 */
public class AppDataCursorColumns extends ColumnSet {
	
	public static ColumnSpec packageNameColumn = new ColumnSpec("package_name", ColumnType.Text);
	
	public static ColumnSpec uriColumn = new ColumnSpec("uri", ColumnType.Text);
	
	public static ColumnSpec uriTypeColumn = new ColumnSpec("uri_type", ColumnType.Text);
	
	public static ColumnSpec dataColumn = new ColumnSpec("data", ColumnType.Text);
	
	public static ColumnSpec applicationNameColumn = new ColumnSpec("application_name", ColumnType.Text);
	
	/**
	 * The arrays capture the spec objects held at class initialization, so reassigning these
	 * non-final static fields later does not change them.
	 */
	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
		packageNameColumn,
		uriColumn,
		uriTypeColumn,
		dataColumn,
		applicationNameColumn,					
	});

	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}
	
	public final static ColumnSpec[] exportColumns = new ColumnSpec[] { 
		packageNameColumn, 
		applicationNameColumn, 
	};

	/**
	 * Matched by position to exportColumns: package name first, application name second.
	 */
	public final static int[] titleResIds = {
			R.string.colname_apk_package_name,
			R.string.colname_apk_application_name, };

	/**
	 * TextUtils.join writes each spec's toString, separated by commas.
	 */
	public static final String joinedColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, packageNameColumn, uriColumn });

	protected AppDataCursorColumns() {
		super(null);
	}
	
}
