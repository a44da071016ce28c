/*
 * Declares the sixteen columns of a contact group row as typed definitions. They cover identity,
 * title and notes, a system id, and the deleted, visible and should-sync flags. They also cover
 * the owning account's name and type, a source id, a dirty flag, a version number and four sync
 * text slots. The flags are declared with ColumnType.Integer, so their values are kept as
 * integers. The list is fixed, and all instances share it through the static COLUMNS array
 * returned from getDefinitions.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * ContactsContract.groups.* カラムクラス
 *
 */
public class ContactGroupsColumns5 extends ColumnDefinitions {

	/**
	 * ID
	 */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	/**
	 * タイトル
	 */
	public static final ColumnDefinition TITLE = new ColumnDefinition("title",
			ColumnType.Text);

	/**
	 * メモ
	 */
	public static final ColumnDefinition NOTES = new ColumnDefinition("notes",
			ColumnType.Text);

	/**
	 * システムID
	 */
	public static final ColumnDefinition SYSTEM_ID = new ColumnDefinition(
			"system_id", ColumnType.Text);

	/**
	 * 削除フラグ
	 */
	public static final ColumnDefinition DELETED = new ColumnDefinition(
			"deleted", ColumnType.Integer);

	/**
	 * 表示可能フラグ
	 */
	public static final ColumnDefinition GROUP_VISIBLE = new ColumnDefinition(
			"group_visible", ColumnType.Integer);

	/**
	 * 同期対象フラグ
	 */
	public static final ColumnDefinition SHOULD_SYNC = new ColumnDefinition(
			"should_sync", ColumnType.Integer);

	/**
	 * アカウント名
	 */
	public static final ColumnDefinition ACCOUNT_NAME = new ColumnDefinition(
			"account_name", ColumnType.Text);

	/**
	 * アカウントタイプ
	 */
	public static final ColumnDefinition ACCOUNT_TYPE = new ColumnDefinition(
			"account_type", ColumnType.Text);

	/**
	 * ソースID
	 */
	public static final ColumnDefinition SOURCEID = new ColumnDefinition(
			"sourceid", ColumnType.Text);

	/**
	 * 変更されたかどうか
	 */
	public static final ColumnDefinition DIRTY = new ColumnDefinition("dirty",
			ColumnType.Integer);

	/**
	 * Version
	 */
	public static final ColumnDefinition VERSION = new ColumnDefinition(
			"version", ColumnType.Integer);

	/**
	 * Sync1
	 */
	public static final ColumnDefinition SYNC1 = new ColumnDefinition("sync1",
			ColumnType.Text);

	/**
	 * Sync2
	 */
	public static final ColumnDefinition SYNC2 = new ColumnDefinition("sync2",
			ColumnType.Text);

	/**
	 * Sync3
	 */
	public static final ColumnDefinition SYNC3 = new ColumnDefinition("sync3",
			ColumnType.Text);

	/**
	 * Sync4
	 */
	public static final ColumnDefinition SYNC4 = new ColumnDefinition("sync4",
			ColumnType.Text);

	/**
	 * 全カラム
	 */
	static final ColumnDefinition[] COLUMNS = { _ID, TITLE, NOTES, SYSTEM_ID,
			DELETED, GROUP_VISIBLE, SHOULD_SYNC, ACCOUNT_NAME, ACCOUNT_TYPE,
			SOURCEID, DIRTY, VERSION, SYNC1, SYNC2, SYNC3, SYNC4 };

	/**
	 * コンストラクタ
	 * @param cursor カーソル
	 */
	public ContactGroupsColumns5(Cursor cursor) {
		// Only forwards the cursor; no group-specific setup happens here.
		super(cursor);
	}

	/**
	 * Returns the static array itself, so all instances see the same sixteen definitions, ordered
	 * from _id first to sync4 last.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

}
