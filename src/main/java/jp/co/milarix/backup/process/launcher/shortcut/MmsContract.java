/*
 * Holds the query Uri and the column specs for MMS message rows as constants of a class with no
 * instances. The specs cover timing, box and read state, header fields, transfer status and extra
 * per-device columns.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.net.Uri;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Columns of the phone's MMS provider (content://mms), named as Telephony.Mms names them.
 * RESERVED, FLAGS and EXTRA (and SUB_CHARSET) are not Android's: they are read only where a
 * phone's provider has such a column.
 */
public final class MmsContract {
	/**
	 * Covers every box at once; MESSAGE_BOX tells inbox, sent, draft and the others apart.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://mms");

	/**
	 * thread_id puts the message in a conversation; parts and addresses refer to the row _id
	 * instead.
	 */
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	public static final ColumnSpec THREAD_ID = new ColumnSpec("thread_id", ColumnType.Long);
	/**
	 * date and date_sent are Long; the platform MMS provider stores these dates in seconds.
	 */
	public static final ColumnSpec DATE = new ColumnSpec("date", ColumnType.Long);
	public static final ColumnSpec DATE_SENT = new ColumnSpec("date_sent", ColumnType.Long);
	/**
	 * msg_box is an Integer box code; read and seen are separate Integer flags.
	 */
	public static final ColumnSpec MESSAGE_BOX = new ColumnSpec("msg_box", ColumnType.Integer);
	public static final ColumnSpec READ = new ColumnSpec("read", ColumnType.Integer);
	public static final ColumnSpec SEEN = new ColumnSpec("seen", ColumnType.Integer);
	/**
	 * m_id is the message id taken from the MMS headers, and it is distinct from the row _id.
	 */
	public static final ColumnSpec MESSAGE_ID = new ColumnSpec("m_id", ColumnType.Text);
	public static final ColumnSpec SUBJECT = new ColumnSpec("sub", ColumnType.Text);
	/**
	 * sub_cs holds the character set number of the subject; retr_txt_cs does the same for
	 * retr_txt.
	 */
	public static final ColumnSpec SUBJECT_CHARSET = new ColumnSpec("sub_cs", ColumnType.Integer);
	/**
	 * ct_t is the content type of the message and ct_l the location it was fetched from.
	 */
	public static final ColumnSpec CONTENT_TYPE = new ColumnSpec("ct_t", ColumnType.Text);
	public static final ColumnSpec CONTENT_LOCATION = new ColumnSpec("ct_l", ColumnType.Text);
	public static final ColumnSpec EXPIRY = new ColumnSpec("exp", ColumnType.Long);
	public static final ColumnSpec MESSAGE_CLASS = new ColumnSpec("m_cls", ColumnType.Text);
	/**
	 * m_type is the PDU message type; v is the MMS version, which is exposed here as MMS_VERSION.
	 */
	public static final ColumnSpec MESSAGE_TYPE = new ColumnSpec("m_type", ColumnType.Integer);
	public static final ColumnSpec MMS_VERSION = new ColumnSpec("v", ColumnType.Integer);
	public static final ColumnSpec MESSAGE_SIZE = new ColumnSpec("m_size", ColumnType.Integer);
	public static final ColumnSpec PRIORITY = new ColumnSpec("pri", ColumnType.Integer);
	/**
	 * d_rpt and rr record whether delivery and read reports were requested.
	 */
	public static final ColumnSpec DELIVERY_REPORT = new ColumnSpec("d_rpt", ColumnType.Integer);
	public static final ColumnSpec READ_REPORT = new ColumnSpec("rr", ColumnType.Integer);
	public static final ColumnSpec RETRIEVE_STATUS = new ColumnSpec("retr_st", ColumnType.Integer);
	public static final ColumnSpec RETRIEVE_TEXT = new ColumnSpec("retr_txt", ColumnType.Text);
	public static final ColumnSpec RETRIEVE_TEXT_CHARSET = new ColumnSpec("retr_txt_cs", ColumnType.Integer);
	public static final ColumnSpec CREATOR = new ColumnSpec("creator", ColumnType.Text);
	/**
	 * st and tr_id hold the transfer status and the transaction id.
	 */
	public static final ColumnSpec STATUS = new ColumnSpec("st", ColumnType.Integer);
	public static final ColumnSpec TRANSACTION_ID = new ColumnSpec("tr_id", ColumnType.Text);
	public static final ColumnSpec LOCKED = new ColumnSpec("locked", ColumnType.Integer);
	/** The subscription (SIM) the message came through. */
	public static final ColumnSpec SUB_ID = new ColumnSpec("sub_id", ColumnType.Long);
	public static final ColumnSpec SUB_CHARSET = new ColumnSpec("sub_charset", ColumnType.Integer);
	public static final ColumnSpec RESERVED = new ColumnSpec("reserved", ColumnType.Integer);
	public static final ColumnSpec FLAGS = new ColumnSpec("flags", ColumnType.Integer);
	public static final ColumnSpec EXTRA = new ColumnSpec("extra", ColumnType.Text);

	private MmsContract() {
	}
}
