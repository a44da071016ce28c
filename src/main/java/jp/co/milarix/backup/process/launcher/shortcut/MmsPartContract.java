package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Columns of the parts of the phone's MMS messages (content://mms/part), named as
 * Telephony.Mms.Part names them.
 */
public final class MmsPartContract {

	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	/** The _id of the message the part belongs to. */
	public static final ColumnSpec MSG_ID = new ColumnSpec("mid", ColumnType.Long);
	public static final ColumnSpec MID = MSG_ID;
	public static final ColumnSpec SEQ = new ColumnSpec("seq", ColumnType.Integer);
	public static final ColumnSpec CONTENT_TYPE = new ColumnSpec("ct", ColumnType.Text);
	public static final ColumnSpec NAME = new ColumnSpec("name", ColumnType.Text);
	public static final ColumnSpec CHARSET = new ColumnSpec("chset", ColumnType.Integer);
	public static final ColumnSpec CONTENT_DISPOSITION = new ColumnSpec("cd", ColumnType.Text);
	public static final ColumnSpec FILENAME = new ColumnSpec("fn", ColumnType.Text);
	public static final ColumnSpec CONTENT_ID = new ColumnSpec("cid", ColumnType.Text);
	public static final ColumnSpec CONTENT_LOCATION = new ColumnSpec("cl", ColumnType.Text);
	public static final ColumnSpec CT_START = new ColumnSpec("ctt_s", ColumnType.Integer);
	public static final ColumnSpec CT_TYPE = new ColumnSpec("ctt_t", ColumnType.Text);
	public static final ColumnSpec TEXT = new ColumnSpec("text", ColumnType.Text);
	/** Path of the file that holds the part's data; the provider opens it for content://mms/part/<_id>. */
	public static final ColumnSpec DATA = new ColumnSpec("_data", ColumnType.Text);

	private MmsPartContract() {
	}
}
