/*
 * Describes the backup table of MMS parts through column specs, in three groups. It has one field
 * per column, uppercase aliases that point at the same objects, and allColumns, which puts the
 * backup id column in front of the part columns. getColumns returns allColumns for the row copying
 * in ColumnSet. The constructor passes a null cursor, so an instance carries no row data.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of MMS parts (the mms_part table).
 */
public class MmsPartTable extends ColumnSet {

	/**
	 * _id is the part's own id in the phone provider, distinct from the leading backup_id column.
	 */
	public static ColumnSpec idColumn = new ColumnSpec("_id", ColumnType.Long);

	/** The _id of the message the part belongs to (MmsTable.threadIdColumn). */
	public static ColumnSpec threadIdColumn = new ColumnSpec("mid", ColumnType.Long);

	/**
	 * seq orders the parts within one message; chset holds the character set number of the part's
	 * text.
	 */
	public static ColumnSpec seqColumn = new ColumnSpec("seq", ColumnType.Integer);
	public static ColumnSpec contentTypeColumn = new ColumnSpec("ct", ColumnType.Text);
	public static ColumnSpec nameColumn = new ColumnSpec("name", ColumnType.Text);
	public static ColumnSpec chsetColumn = new ColumnSpec("chset", ColumnType.Integer);
	public static ColumnSpec cdColumn = new ColumnSpec("cd", ColumnType.Text);
	public static ColumnSpec fnColumn = new ColumnSpec("fn", ColumnType.Text);
	public static ColumnSpec cidColumn = new ColumnSpec("cid", ColumnType.Text);
	public static ColumnSpec clColumn = new ColumnSpec("cl", ColumnType.Text);
	public static ColumnSpec cttSColumn = new ColumnSpec("ctt_s", ColumnType.Integer);
	public static ColumnSpec cttTColumn = new ColumnSpec("ctt_t", ColumnType.Text);
	/**
	 * _data is the path of the part's file, kept as text; the file's bytes are not in this column.
	 */
	public static ColumnSpec dataColumn = new ColumnSpec("_data", ColumnType.Text);
	public static ColumnSpec textColumn = new ColumnSpec("text", ColumnType.Text);

	/* The names the column binding (binding.MmsPartMappedCursor) uses; ID hides ColumnSet.ID. */
	public static final ColumnSpec ID = idColumn;
	public static final ColumnSpec MSG_ID = threadIdColumn;
	public static final ColumnSpec msgId = threadIdColumn;
	public static final ColumnSpec SEQ = seqColumn;
	public static final ColumnSpec CONTENT_TYPE = contentTypeColumn;
	public static final ColumnSpec NAME = nameColumn;
	public static final ColumnSpec CHARSET = chsetColumn;
	public static final ColumnSpec CONTENT_DISPOSITION = cdColumn;
	public static final ColumnSpec FILENAME = fnColumn;
	public static final ColumnSpec CONTENT_ID = cidColumn;
	public static final ColumnSpec CONTENT_LOCATION = clColumn;
	public static final ColumnSpec CT_START = cttSColumn;
	public static final ColumnSpec CT_TYPE = cttTColumn;
	public static final ColumnSpec TEXT = textColumn;
	public static final ColumnSpec DATA = dataColumn;

	/**
	 * Through addBaseColumns the array holds 15 specs: backup_id first, then these 14 in this
	 * order, which is the order fillValues copies them in.
	 */
	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			idColumn, threadIdColumn, seqColumn, contentTypeColumn, nameColumn, chsetColumn,
			cdColumn, fnColumn, cidColumn, clColumn, cttSColumn, cttTColumn, dataColumn,
			textColumn, });

	@Override
	public ColumnSpec[] getColumns() {
		// Returns the shared static array, so every instance reports the same columns.
		return allColumns;
	}

	/** Comma-joined text of rowIdColumn and idColumn, the sort order of the rows. */
	public static final String keyColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, idColumn });

	/** The columns the summary reads from each part: its content type and text. */
	public final static ColumnSpec[] textColumns = new ColumnSpec[] { contentTypeColumn,
			textColumn, };

	/**
	 * Protected and given a null cursor; the static column definitions are read without any
	 * instance.
	 */
	protected MmsPartTable() {
		super(null);
	}

}
