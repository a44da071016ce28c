/*
 * Names seventeen columns of the SMS provider at CONTENT_URI as ColumnSpec fields and gives them
 * in COLUMNS order to MappedCursor through getColumns. The column fields are public static but not
 * final, while COLUMNS is filled once when the class initializes. The protected constructor passes
 * a null cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.net.Uri;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class SmsContract extends MappedCursor {
	/**
	 * Parsed once when the class loads and shared by every user of the constant.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://sms");

	/**
	 * Reassigning this or any other column field after class initialization changes only the
	 * field; COLUMNS still holds the object it captured, so getColumns and the field would then
	 * disagree.
	 */
	public static ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	
	public static ColumnSpec THREAD_ID = new ColumnSpec("thread_id", ColumnType.Long);
	
	/**
	 * 相手の電話番号
	 */
	public static ColumnSpec ADDRESS = new ColumnSpec("address", ColumnType.Text);
	
	public static ColumnSpec PERSON = new ColumnSpec("person", ColumnType.Integer);
	
	/**
	 * 送受信日時
	 */
	public static ColumnSpec DATE = new ColumnSpec("date", ColumnType.Long);
	
	public static ColumnSpec PROTOCOL = new ColumnSpec("protocol", ColumnType.Integer);
	
	/**
	 * 開封済みフラグ
	 */
	public static ColumnSpec READ = new ColumnSpec("read", ColumnType.Integer);
	
	/**
	 * 送信フェーズ 
	 * -1 All messages 
	 * 0 Receive complete,not pending 
	 * 32 Complete 
	 * 64 Pending 
	 * 128 Failed
	 */
	public static ColumnSpec STATUS = new ColumnSpec("status", ColumnType.Integer);
	
	/**
	 * 受信メールのフォルダ名
     *  1 INBOX 
     *  2 SENT 
     *  3 DRAFT 
     *  4 OUTBOX 
     *  5 FAILED 
     *  6 QUEUED
	 */
	public static ColumnSpec TYPE = new ColumnSpec("type", ColumnType.Integer);
	
	public static ColumnSpec REPLY_PATH_PRESENT = new ColumnSpec("reply_path_present", ColumnType.Integer);
	
	/**
	 * 件名
	 */
	public static ColumnSpec SUBJECT = new ColumnSpec("subject", ColumnType.Text);

	/**
	 * メール本文
	 */
	public static ColumnSpec BODY = new ColumnSpec("body", ColumnType.Text);
	
	/**
	 * SMSセンターの番号
	 */
	public static ColumnSpec SERVICE_CENTER = new ColumnSpec("service_center", ColumnType.Text);
	
	public static ColumnSpec LOCKED = new ColumnSpec("locked", ColumnType.Integer);
	
	/**
	 * エラーコード
	 */
	public static ColumnSpec ERROR_CODE = new ColumnSpec("error_code", ColumnType.Integer);

	/**
	 * 未開封フラグ
	 */
	public static ColumnSpec SEEN = new ColumnSpec("seen", ColumnType.Integer);

	/**
	 * 削除フラグ
	 */
	public static ColumnSpec DELETABLE = new ColumnSpec("deletable", ColumnType.Integer);

	/**
	 * Built from the field values at class initialization, so it must stay below the fields it
	 * lists; placed above them it would hold nulls.
	 */
	static final ColumnSpec[] COLUMNS = {
		ID,
		THREAD_ID,
		ADDRESS,
		PERSON,
		DATE,
		PROTOCOL,
		READ,
		STATUS,
		TYPE,
		REPLY_PATH_PRESENT,
		SUBJECT,
		BODY,
		SERVICE_CENTER,
		LOCKED,
		ERROR_CODE,
		SEEN,
		DELETABLE
	};

	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected SmsContract() {
		super(null);	
	}

}
