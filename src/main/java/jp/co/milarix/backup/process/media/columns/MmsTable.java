package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of MMS messages (the mms table).
 */
public class MmsTable extends ColumnSet {

	public static ColumnSpec idColumn = new ColumnSpec("_id", ColumnType.Long);

	/**
	 * The id that ties a message to its addresses (mms_addr msg_id) and parts (mms_part mid):
	 * the message's own _id, so it is the same column as idColumn.
	 */
	public static ColumnSpec threadIdColumn = idColumn;

	/** The conversation the message belongs to. */
	public static ColumnSpec conversationIdColumn = new ColumnSpec("thread_id",
			ColumnType.Long);

	public static ColumnSpec dateColumn = new ColumnSpec("date", ColumnType.Long);
	public static ColumnSpec dateSentColumn = new ColumnSpec("date_sent", ColumnType.Long);
	public static ColumnSpec msgBoxColumn = new ColumnSpec("msg_box", ColumnType.Integer);
	public static ColumnSpec readColumn = new ColumnSpec("read", ColumnType.Integer);
	public static ColumnSpec mIdColumn = new ColumnSpec("m_id", ColumnType.Text);
	public static ColumnSpec subjectColumn = new ColumnSpec("sub", ColumnType.Text);
	public static ColumnSpec subCsColumn = new ColumnSpec("sub_cs", ColumnType.Integer);
	public static ColumnSpec ctTColumn = new ColumnSpec("ct_t", ColumnType.Text);
	public static ColumnSpec ctLColumn = new ColumnSpec("ct_l", ColumnType.Text);
	public static ColumnSpec expColumn = new ColumnSpec("exp", ColumnType.Long);
	public static ColumnSpec mClsColumn = new ColumnSpec("m_cls", ColumnType.Text);
	public static ColumnSpec mTypeColumn = new ColumnSpec("m_type", ColumnType.Integer);
	public static ColumnSpec vColumn = new ColumnSpec("v", ColumnType.Integer);
	public static ColumnSpec mSizeColumn = new ColumnSpec("m_size", ColumnType.Integer);
	public static ColumnSpec priColumn = new ColumnSpec("pri", ColumnType.Integer);
	public static ColumnSpec rrColumn = new ColumnSpec("rr", ColumnType.Integer);
	public static ColumnSpec rptAColumn = new ColumnSpec("rpt_a", ColumnType.Integer);
	public static ColumnSpec respStColumn = new ColumnSpec("resp_st", ColumnType.Integer);
	public static ColumnSpec stColumn = new ColumnSpec("st", ColumnType.Integer);
	public static ColumnSpec trIdColumn = new ColumnSpec("tr_id", ColumnType.Text);
	public static ColumnSpec retrStColumn = new ColumnSpec("retr_st", ColumnType.Integer);
	public static ColumnSpec retrTxtColumn = new ColumnSpec("retr_txt", ColumnType.Text);
	public static ColumnSpec retrTxtCsColumn = new ColumnSpec("retr_txt_cs", ColumnType.Integer);
	public static ColumnSpec readStatusColumn = new ColumnSpec("read_status", ColumnType.Integer);
	public static ColumnSpec ctClsColumn = new ColumnSpec("ct_cls", ColumnType.Integer);
	public static ColumnSpec respTxtColumn = new ColumnSpec("resp_txt", ColumnType.Text);
	public static ColumnSpec dTmColumn = new ColumnSpec("d_tm", ColumnType.Long);
	public static ColumnSpec dRptColumn = new ColumnSpec("d_rpt", ColumnType.Integer);
	public static ColumnSpec lockedColumn = new ColumnSpec("locked", ColumnType.Integer);
	public static ColumnSpec seenColumn = new ColumnSpec("seen", ColumnType.Integer);

	/*
	 * The names the column binding (binding.MmsMappedCursor) pairs the phone's columns with.
	 * ID hides ColumnSet.ID. A phone's column the mms table has no place for is null here: the
	 * binding then backs it up and restores it nowhere.
	 */
	public static final ColumnSpec ID = idColumn;
	public static final ColumnSpec THREAD_ID = conversationIdColumn;
	public static final ColumnSpec DATE = dateColumn;
	public static final ColumnSpec DATE_SENT = dateSentColumn;
	public static final ColumnSpec MESSAGE_BOX = msgBoxColumn;
	public static final ColumnSpec READ = readColumn;
	public static final ColumnSpec SEEN = seenColumn;
	public static final ColumnSpec MESSAGE_ID = mIdColumn;
	public static final ColumnSpec SUBJECT = subjectColumn;
	public static final ColumnSpec SUBJECT_CHARSET = subCsColumn;
	public static final ColumnSpec CONTENT_TYPE = ctTColumn;
	public static final ColumnSpec CONTENT_LOCATION = ctLColumn;
	public static final ColumnSpec EXPIRY = expColumn;
	public static final ColumnSpec MESSAGE_CLASS = mClsColumn;
	public static final ColumnSpec MESSAGE_TYPE = mTypeColumn;
	public static final ColumnSpec MMS_VERSION = vColumn;
	public static final ColumnSpec MESSAGE_SIZE = mSizeColumn;
	public static final ColumnSpec PRIORITY = priColumn;
	public static final ColumnSpec DELIVERY_REPORT = dRptColumn;
	public static final ColumnSpec READ_REPORT = rrColumn;
	public static final ColumnSpec RETRIEVE_STATUS = retrStColumn;
	public static final ColumnSpec RETRIEVE_TEXT = retrTxtColumn;
	public static final ColumnSpec RETRIEVE_TEXT_CHARSET = retrTxtCsColumn;
	public static final ColumnSpec STATUS = stColumn;
	public static final ColumnSpec TRANSACTION_ID = trIdColumn;
	public static final ColumnSpec LOCKED = lockedColumn;
	public static final ColumnSpec CREATOR = null;
	public static final ColumnSpec SUB_ID = null;
	public static final ColumnSpec SUB_CHARSET = null;
	public static final ColumnSpec RESERVED = null;
	public static final ColumnSpec FLAGS = null;
	public static final ColumnSpec EXTRA = null;

	/**
	 * The listed columns go through addBaseColumns before being stored.
	 */
	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			idColumn, conversationIdColumn, dateColumn, dateSentColumn, msgBoxColumn,
			readColumn, mIdColumn, subjectColumn, subCsColumn, ctTColumn, ctLColumn, expColumn,
			mClsColumn, mTypeColumn, vColumn, mSizeColumn, priColumn, rrColumn, rptAColumn,
			respStColumn, stColumn, trIdColumn, retrStColumn, retrTxtColumn, retrTxtCsColumn,
			readStatusColumn, ctClsColumn, respTxtColumn, dTmColumn, dRptColumn, lockedColumn,
			seenColumn, });

	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}

	/** Comma-joined text of rowIdColumn and idColumn, the sort order of the rows. */
	public static final String keyColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, idColumn });

	public static final String sortOrder = keyColumns;

	/** The columns the summary reads from each message row. */
	public final static ColumnSpec[] minimalColumns = new ColumnSpec[] { dateColumn,
			subjectColumn, msgBoxColumn, };

	/**
	 * The summary's MMS rows are addresses, date, subject and body, in this order.
	 */
	public final static int[] labelResIds = {
			R.string.colname_sms_address,
			R.string.colname_sms_date,
			R.string.colname_sms_subject,
			R.string.colname_sms_body, };

	protected MmsTable() {
		super(null);
	}

}
