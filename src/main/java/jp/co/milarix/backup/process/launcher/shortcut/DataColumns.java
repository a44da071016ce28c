package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 連絡先データ(ContactsContract.Data)のカラム。
 */
public final class DataColumns {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec RAW_CONTACT_ID = new ColumnSpec("raw_contact_id", ColumnType.Long);
    public static final ColumnSpec IS_PRIMARY = new ColumnSpec("is_primary", ColumnType.Integer);
    public static final ColumnSpec IS_SUPER_PRIMARY = new ColumnSpec("is_super_primary", ColumnType.Integer);
    public static final ColumnSpec DATA_VERSION = new ColumnSpec("data_version", ColumnType.Integer);
    public static final ColumnSpec DATA1 = new ColumnSpec("data1", ColumnType.Text);
    public static final ColumnSpec DATA2 = new ColumnSpec("data2", ColumnType.Text);
    public static final ColumnSpec DATA3 = new ColumnSpec("data3", ColumnType.Text);
    public static final ColumnSpec DATA4 = new ColumnSpec("data4", ColumnType.Text);
    public static final ColumnSpec DATA5 = new ColumnSpec("data5", ColumnType.Text);
    public static final ColumnSpec DATA6 = new ColumnSpec("data6", ColumnType.Text);
    public static final ColumnSpec DATA7 = new ColumnSpec("data7", ColumnType.Text);
    public static final ColumnSpec DATA8 = new ColumnSpec("data8", ColumnType.Text);
    public static final ColumnSpec DATA9 = new ColumnSpec("data9", ColumnType.Text);
    public static final ColumnSpec DATA10 = new ColumnSpec("data10", ColumnType.Text);
    public static final ColumnSpec DATA11 = new ColumnSpec("data11", ColumnType.Text);
    public static final ColumnSpec DATA12 = new ColumnSpec("data12", ColumnType.Text);
    public static final ColumnSpec DATA13 = new ColumnSpec("data13", ColumnType.Text);
    public static final ColumnSpec DATA14 = new ColumnSpec("data14", ColumnType.Text);
    public static final ColumnSpec DATA15 = new ColumnSpec("data15", ColumnType.Blob);
    public static final ColumnSpec DATA_SYNC1 = new ColumnSpec("data_sync1", ColumnType.Text);
    public static final ColumnSpec DATA_SYNC2 = new ColumnSpec("data_sync2", ColumnType.Text);
    public static final ColumnSpec DATA_SYNC3 = new ColumnSpec("data_sync3", ColumnType.Text);
    public static final ColumnSpec DATA_SYNC4 = new ColumnSpec("data_sync4", ColumnType.Text);
    public static final ColumnSpec MIMETYPE = new ColumnSpec("mimetype", ColumnType.Text);

    private DataColumns() {
    }
}
