/*
 * Defines the column layout for backed-up contact data rows. Each ColumnDefinition pairs a column
 * name with the type it is stored as. COLUMNS gathers them, passed through the inherited
 * mergeCommons, and getDefinitions returns that array for every Cursor-backed instance.
 * SUMMARY_COLUMNS, SUMMARY_COLUMN_NAME_RES_ID and UNIQUE_SORT_ORDER are static values that other
 * code can read without creating an instance.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class ContactDataBackupColumns extends AbstractBackupColumns {
	public static final String BACKUP_NAME = "contact_data";

	/************************************************
	 * Definitions
	 ************************************************/

	public static ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static ColumnDefinition RAW_CONTACT_ID = new ColumnDefinition(
			"raw_contact_id", ColumnType.Long);

	public static ColumnDefinition IS_PRIMARY = new ColumnDefinition(
			"is_primary", ColumnType.Integer);

	public static ColumnDefinition IS_SUPER_PRIMARY = new ColumnDefinition(
			"is_super_primary", ColumnType.Integer);

	public static ColumnDefinition DATA_VERSION = new ColumnDefinition(
			"data_version", ColumnType.Integer);

	public static ColumnDefinition DATA1 = new ColumnDefinition("data1",
			ColumnType.Text);

	public static ColumnDefinition DATA2 = new ColumnDefinition("data2",
			ColumnType.Text);

	public static ColumnDefinition DATA3 = new ColumnDefinition("data3",
			ColumnType.Text);

	public static ColumnDefinition DATA4 = new ColumnDefinition("data4",
			ColumnType.Text);

	public static ColumnDefinition DATA5 = new ColumnDefinition("data5",
			ColumnType.Text);

	public static ColumnDefinition DATA6 = new ColumnDefinition("data6",
			ColumnType.Text);

	public static ColumnDefinition DATA7 = new ColumnDefinition("data7",
			ColumnType.Text);

	public static ColumnDefinition DATA8 = new ColumnDefinition("data8",
			ColumnType.Text);

	public static ColumnDefinition DATA9 = new ColumnDefinition("data9",
			ColumnType.Text);

	public static ColumnDefinition DATA10 = new ColumnDefinition("data10",
			ColumnType.Text);

	public static ColumnDefinition DATA11 = new ColumnDefinition("data11",
			ColumnType.Text);

	public static ColumnDefinition DATA12 = new ColumnDefinition("data12",
			ColumnType.Text);

	public static ColumnDefinition DATA13 = new ColumnDefinition("data13",
			ColumnType.Text);

	public static ColumnDefinition DATA14 = new ColumnDefinition("data14",
			ColumnType.Text);

	/**
	 * DATA15 is the one data slot declared as Blob. DATA1 through DATA14 are all Text.
	 */
	public static ColumnDefinition DATA15 = new ColumnDefinition("data15",
			ColumnType.Blob);

	public static ColumnDefinition DATA_SYNC1 = new ColumnDefinition(
			"data_sync1", ColumnType.Text);

	public static ColumnDefinition DATA_SYNC2 = new ColumnDefinition(
			"data_sync2", ColumnType.Text);

	public static ColumnDefinition DATA_SYNC3 = new ColumnDefinition(
			"data_sync3", ColumnType.Text);

	public static ColumnDefinition DATA_SYNC4 = new ColumnDefinition(
			"data_sync4", ColumnType.Text);

	public static ColumnDefinition MIMETYPE = new ColumnDefinition("mimetype",
			ColumnType.Text);

	/**
	 * Static fields initialise in source order, so every definition listed here must be declared
	 * above this line. A definition moved below it would still be null when this array is built.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
			_ID,

			RAW_CONTACT_ID,

			IS_PRIMARY,

			IS_SUPER_PRIMARY,

			DATA_VERSION,

			DATA1,

			DATA2,

			DATA3,

			DATA4,

			DATA5,

			DATA6,

			DATA7,

			DATA8,

			DATA9,

			DATA10,

			DATA11,

			DATA12,

			DATA13,

			DATA14,

			DATA15,

			DATA_SYNC1,

			DATA_SYNC2,

			DATA_SYNC3,

			DATA_SYNC4,

			MIMETYPE, });

	/**
	 * Five of the definitions above, picked out as a summary set: RAW_CONTACT_ID, DATA1 to DATA3
	 * and MIMETYPE.
	 */
	public static final ColumnDefinition[] SUMMARY_COLUMNS = { RAW_CONTACT_ID,
			DATA1, DATA2, DATA3, MIMETYPE };

	/**
	 * Holds four string resource IDs for summary column labels.
	 */
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = {
			R.string.colname_contacts_name, R.string.colname_contacts_phone,
			R.string.colname_contacts_email, R.string.colname_contacts_addr };

	/**
	 * TextUtils.join joins the string form of each definition with commas, so the array order
	 * becomes the key order. As an ORDER BY list, rows sort by the inherited BACKUP_ID, then
	 * MIMETYPE, then _ID.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",",
			new ColumnDefinition[] { BACKUP_ID, MIMETYPE, _ID });

	/**
	 * Passes the cursor straight to the superclass, because this class keeps no per-instance state
	 * of its own.
	 */
	public ContactDataBackupColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the shared static COLUMNS array itself, so every instance reports the same array
	 * object.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
