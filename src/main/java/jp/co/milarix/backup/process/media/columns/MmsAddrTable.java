package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of MMS addresses (the mms_addr table).
 */
public class MmsAddrTable extends ColumnSet {

	public static ColumnSpec idColumn = new ColumnSpec("_id", ColumnType.Long);

	/** The _id of the message the address belongs to (MmsTable.threadIdColumn). */
	public static ColumnSpec threadIdColumn = new ColumnSpec("msg_id", ColumnType.Long);

	public static ColumnSpec contactIdColumn = new ColumnSpec("contact_id", ColumnType.Text);

	public static ColumnSpec addressColumn = new ColumnSpec("address", ColumnType.Text);

	public static ColumnSpec typeColumn = new ColumnSpec("type", ColumnType.Text);

	public static ColumnSpec charsetColumn = new ColumnSpec("charset", ColumnType.Text);

	/*
	 * The names the column binding (binding.MmsAddrMappedCursor) uses. A phone's column the
	 * mms_addr table has no place for is null here: the binding then backs it up and restores it
	 * nowhere.
	 */
	public static final ColumnSpec MSG_ID = threadIdColumn;
	public static final ColumnSpec msgId = threadIdColumn;
	public static final ColumnSpec ADDRESS = addressColumn;
	public static final ColumnSpec TYPE = typeColumn;
	public static final ColumnSpec CHARSET = charsetColumn;
	public static final ColumnSpec ADDRESS_CHARSET = null;
	public static final ColumnSpec EXTRA = null;

	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			idColumn, threadIdColumn, contactIdColumn, addressColumn, typeColumn,
			charsetColumn, });

	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}

	/** Comma-joined text of rowIdColumn and idColumn, the sort order of the rows. */
	public static final String keyColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, idColumn });

	public static final String sortOrder = keyColumns;

	/** The column the summary reads from each address. */
	public final static ColumnSpec[] addressColumns = new ColumnSpec[] { addressColumn, };

	protected MmsAddrTable() {
		super(null);
	}

}
