/*
 * Declares the columns of the user_app_data_file table as specs: the full list, extended by
 * addBaseColumns, and an export subset of package and application name whose headers come from
 * titleResIds.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of the user_app_data_file table.
 */
public class AppDataFileColumns extends ColumnSet {
	
	public static ColumnSpec packageNameColumn = new ColumnSpec("package_name", ColumnType.Text);
	
	public static ColumnSpec uriColumn = new ColumnSpec("uri", ColumnType.Text);
	
	public static ColumnSpec uriTypeColumn = new ColumnSpec("uri_type", ColumnType.Text);
	
	public static ColumnSpec dataColumn = new ColumnSpec("data", ColumnType.Text);
	
	public static ColumnSpec applicationNameColumn = new ColumnSpec("application_name", ColumnType.Text);
	
	/**
	 * Holds the spec objects present when the class initializes; reassigning the non-final fields
	 * afterwards is not reflected here.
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
	 * Same length and order as exportColumns, since each title heads the column at its index.
	 */
	public final static int[] titleResIds = {
			R.string.colname_apk_package_name,
			R.string.colname_apk_application_name, };

	/**
	 * Built with TextUtils.join from each spec's toString, comma separated.
	 */
	public static final String joinedColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, packageNameColumn, uriColumn });

	protected AppDataFileColumns() {
		super(null);
	}
	
}
