/*
 * A cursor wrapper over contact data rows that exposes a fixed column list: getColumns returns
 * COLUMNS, which holds the id, link, flag, type, payload and sync specs in a set order.
 * CONTENT_URI points at the data table for queries.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * 連絡先プロバイダのデータ（ContactsContract.Data）の列。
 */
public class DataColumns extends MappedCursor {
	public static final Uri CONTENT_URI = Uri.parse("content://com.android.contacts/data");

	public static ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);

	/**
	 * raw_contact_id ties each data row to its raw contact row.
	 */
	public static ColumnSpec RAW_CONTACT_ID = new ColumnSpec("raw_contact_id", ColumnType.Long);

	/**
	 * is_primary and is_super_primary mark the default entry among rows of one kind, and are read
	 * as Integer.
	 */
	public static ColumnSpec IS_PRIMARY = new ColumnSpec("is_primary", ColumnType.Integer);

	public static ColumnSpec IS_SUPER_PRIMARY = new ColumnSpec("is_super_primary", ColumnType.Integer);

	public static ColumnSpec DATA_VERSION = new ColumnSpec("data_version", ColumnType.Integer);

	/**
	 * データの種類（電話番号、メールアドレス…）
	 */
	public static ColumnSpec MIMETYPE = new ColumnSpec("mimetype", ColumnType.Text);

	/**
	 * data1 to data14 are generic payload slots whose meaning depends on mimetype; here all of
	 * them are read as text, whatever they hold.
	 */
	public static ColumnSpec DATA1 = new ColumnSpec("data1", ColumnType.Text);
	public static ColumnSpec DATA2 = new ColumnSpec("data2", ColumnType.Text);
	public static ColumnSpec DATA3 = new ColumnSpec("data3", ColumnType.Text);
	public static ColumnSpec DATA4 = new ColumnSpec("data4", ColumnType.Text);
	public static ColumnSpec DATA5 = new ColumnSpec("data5", ColumnType.Text);
	public static ColumnSpec DATA6 = new ColumnSpec("data6", ColumnType.Text);
	public static ColumnSpec DATA7 = new ColumnSpec("data7", ColumnType.Text);
	public static ColumnSpec DATA8 = new ColumnSpec("data8", ColumnType.Text);
	public static ColumnSpec DATA9 = new ColumnSpec("data9", ColumnType.Text);
	public static ColumnSpec DATA10 = new ColumnSpec("data10", ColumnType.Text);
	public static ColumnSpec DATA11 = new ColumnSpec("data11", ColumnType.Text);
	public static ColumnSpec DATA12 = new ColumnSpec("data12", ColumnType.Text);
	public static ColumnSpec DATA13 = new ColumnSpec("data13", ColumnType.Text);
	public static ColumnSpec DATA14 = new ColumnSpec("data14", ColumnType.Text);
	/**
	 * 写真などのバイナリ
	 */
	public static ColumnSpec DATA15 = new ColumnSpec("data15", ColumnType.Blob);

	/**
	 * The four sync columns are opaque text for the sync adapter.
	 */
	public static ColumnSpec DATA_SYNC1 = new ColumnSpec("data_sync1", ColumnType.Text);
	public static ColumnSpec DATA_SYNC2 = new ColumnSpec("data_sync2", ColumnType.Text);
	public static ColumnSpec DATA_SYNC3 = new ColumnSpec("data_sync3", ColumnType.Text);
	public static ColumnSpec DATA_SYNC4 = new ColumnSpec("data_sync4", ColumnType.Text);

	/**
	 * Declared after every spec, so static init fills it with the objects above. It holds 25
	 * specs, and this order is the order that getColumns reports. It is package-private, so other
	 * classes in this package can reuse the list.
	 */
	static final ColumnSpec[] COLUMNS = {
		ID, RAW_CONTACT_ID, IS_PRIMARY, IS_SUPER_PRIMARY, DATA_VERSION, MIMETYPE,
		DATA1, DATA2, DATA3, DATA4, DATA5, DATA6, DATA7, DATA8, DATA9, DATA10,
		DATA11, DATA12, DATA13, DATA14, DATA15,
		DATA_SYNC1, DATA_SYNC2, DATA_SYNC3, DATA_SYNC4
	};

	public DataColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the same shared array on every call, so a caller that changes it changes it for all.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
}
