/*
 * Defines the generic contact data row layout as 25 definitions: identifiers, primary flags, a
 * data version, fifteen payload columns, four sync columns and the MIME type. Unlike the Contact4
 * classes it merges no sync set. The array is written out literally, so its order is exactly the
 * declaration order. Payload columns data1 to data14 are declared as Text and only data15 as Blob,
 * so numeric payload values are declared as text here.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * ContactsContract.Data.*のカラム定義
 *
 */
public class ContactDataColumns5 extends ColumnDefinitions {
	/** ID */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	/** RAW　アドレス帳ID */
	public static final ColumnDefinition RAW_CONTACT_ID = new ColumnDefinition(
			"raw_contact_id", ColumnType.Long);
	/** プライマリ */
	public static final ColumnDefinition IS_PRIMARY = new ColumnDefinition(
			"is_primary", ColumnType.Integer);
	/** スーパープライマリ */
	public static final ColumnDefinition IS_SUPER_PRIMARY = new ColumnDefinition(
			"is_super_primary", ColumnType.Integer);
	/** データバージョン */
	public static final ColumnDefinition DATA_VERSION = new ColumnDefinition(
			"data_version", ColumnType.Integer);

	/** データ1～15 */
	public static final ColumnDefinition DATA1 = new ColumnDefinition("data1",
			ColumnType.Text);
	/**
	 * data2 to data9 carry no comment of their own; in the platform's contact data their meaning
	 * depends on the row's mimetype, which is why they are declared generically as Text.
	 */
	public static final ColumnDefinition DATA2 = new ColumnDefinition("data2",
			ColumnType.Text);
	public static final ColumnDefinition DATA3 = new ColumnDefinition("data3",
			ColumnType.Text);
	public static final ColumnDefinition DATA4 = new ColumnDefinition("data4",
			ColumnType.Text);
	public static final ColumnDefinition DATA5 = new ColumnDefinition("data5",
			ColumnType.Text);
	public static final ColumnDefinition DATA6 = new ColumnDefinition("data6",
			ColumnType.Text);
	public static final ColumnDefinition DATA7 = new ColumnDefinition("data7",
			ColumnType.Text);
	public static final ColumnDefinition DATA8 = new ColumnDefinition("data8",
			ColumnType.Text);
	public static final ColumnDefinition DATA9 = new ColumnDefinition("data9",
			ColumnType.Text);
	public static final ColumnDefinition DATA10 = new ColumnDefinition(
			"data10", ColumnType.Text);
	public static final ColumnDefinition DATA11 = new ColumnDefinition(
			"data11", ColumnType.Text);
	public static final ColumnDefinition DATA12 = new ColumnDefinition(
			"data12", ColumnType.Text);
	public static final ColumnDefinition DATA13 = new ColumnDefinition(
			"data13", ColumnType.Text);
	public static final ColumnDefinition DATA14 = new ColumnDefinition(
			"data14", ColumnType.Text);
	/**
	 * data15 is the only Blob among the payload columns; in the platform's contact data it holds
	 * binary content such as a photo.
	 */
	public static final ColumnDefinition DATA15 = new ColumnDefinition(
			"data15", ColumnType.Blob);

	/** 同期用１～４ */
	public static final ColumnDefinition DATA_SYNC1 = new ColumnDefinition(
			"data_sync1", ColumnType.Text);
	public static final ColumnDefinition DATA_SYNC2 = new ColumnDefinition(
			"data_sync2", ColumnType.Text);
	public static final ColumnDefinition DATA_SYNC3 = new ColumnDefinition(
			"data_sync3", ColumnType.Text);
	public static final ColumnDefinition DATA_SYNC4 = new ColumnDefinition(
			"data_sync4", ColumnType.Text);

	/** MIMEタイプ */
	public static final ColumnDefinition MIMETYPE = new ColumnDefinition(
			"mimetype", ColumnType.Text);

	/** 全カラム */
	static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID,
			RAW_CONTACT_ID, IS_PRIMARY, IS_SUPER_PRIMARY, DATA_VERSION, DATA1,
			DATA2, DATA3, DATA4, DATA5, DATA6, DATA7, DATA8, DATA9, DATA10,
			DATA11, DATA12, DATA13, DATA14, DATA15, DATA_SYNC1, DATA_SYNC2,
			DATA_SYNC3, DATA_SYNC4, MIMETYPE };

	/**
	 * コンストラクタ
	 * @param cursor
	 */
	public ContactDataColumns5(Cursor cursor) {
		// Only forwards the cursor; the column set returned by getDefinitions is fixed and does
		// not depend on this cursor.
		super(cursor);
	}

	/**
	 * Returns the fixed 25-entry array in the listed order, from _id first to mimetype last.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
