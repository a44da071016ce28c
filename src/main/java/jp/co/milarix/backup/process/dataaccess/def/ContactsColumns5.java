/*
 * Lists eleven columns of a contact summary row as typed definitions: id, visible-group flag,
 * custom ringtone and last contact time. They continue with photo id, the starred and has-phone
 * flags, display name, voicemail flag, lookup key and contact count. ContactsColumns11 copies this
 * static COLUMNS array as its base and extends it. Changing or reordering it therefore changes
 * that subclass's list too.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * ContactsContract.Contacts カラムクラス
 *
 */
public class ContactsColumns5 extends ColumnDefinitions {

	/** ID */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	/** かんれんするグループは可視か */
	public static final ColumnDefinition IN_VISIBLE_GROUP = new ColumnDefinition(
			"in_visible_group", ColumnType.Integer);
	/** カスタムリングトーン */
	public static final ColumnDefinition CUSTOM_RINGTONE = new ColumnDefinition(
			"custom_ringtone", ColumnType.Text);
	/** 最終連絡日時 */
	public static final ColumnDefinition LAST_TIME_CONTACTED = new ColumnDefinition(
			"last_time_contacted", ColumnType.Long);
	/** photo id */
	public static final ColumnDefinition PHOTO_ID = new ColumnDefinition(
			"photo_id", ColumnType.Long);
	/** お気に入りか */
	public static final ColumnDefinition STARRED = new ColumnDefinition(
			"starred", ColumnType.Integer);
	/** 電話番号もっているか */
	public static final ColumnDefinition HAS_PHONE_NUMBER = new ColumnDefinition(
			"has_phone_number", ColumnType.Integer);
	/** 表示名 */
	public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition(
			"display_name", ColumnType.Text);
	/** ボイスメールに送るか？ */
	public static final ColumnDefinition SEND_TO_VOICEMAIL = new ColumnDefinition(
			"send_to_voicemail", ColumnType.Integer);
	/** contact lookup key */
	public static final ColumnDefinition LOOKUP = new ColumnDefinition(
			"lookup", ColumnType.Text);
	/** times contacted */
	public static final ColumnDefinition TIMES_CONTACTED = new ColumnDefinition(
			"times_contacted", ColumnType.Integer);
	/** 全カラム */
	static final ColumnDefinition[] COLUMNS = { _ID, IN_VISIBLE_GROUP,
			CUSTOM_RINGTONE, LAST_TIME_CONTACTED,
			PHOTO_ID, STARRED, HAS_PHONE_NUMBER, DISPLAY_NAME, SEND_TO_VOICEMAIL,
			LOOKUP, TIMES_CONTACTED };

	/**
	 * コンストラクタ
	 * @param cursor
	 */
	public ContactsColumns5(Cursor cursor) {
		// Also reached through super from ContactsColumns11, whose instances still return their
		// own longer list.
		super(cursor);
	}

	/**
	 * Returns the 11-entry array; ContactsColumns11 overrides this, so a subclass instance never
	 * returns this list.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
