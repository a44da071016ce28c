/*
 * Describes the columns of a phone entry row as typed column definitions, read through the cursor
 * passed to the constructor. The seven local definitions are combined by merge with SYNC_COLUMNS
 * from the implemented SyncColumns4 once, when the class is initialised. getDefinitions returns
 * that one shared static array for every instance.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * Contact: エントリ（電話）用カラム定義
 *
 */
public class Contact4PhonesColumns extends ColumnDefinitions implements
		SyncColumns4 {
	/** ID */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	/** person */
	public static final ColumnDefinition PERSON = new ColumnDefinition(
			"person", ColumnType.Long);

	/** type */
	public static final ColumnDefinition TYPE = new ColumnDefinition("type",
			ColumnType.Integer);

	/** number */
	public static final ColumnDefinition NUMBER = new ColumnDefinition(
			"number", ColumnType.Text);

	/** number_key */
	public static final ColumnDefinition NUMBER_KEY = new ColumnDefinition(
			"number_key", ColumnType.Text);

	/** label */
	public static final ColumnDefinition LABEL = new ColumnDefinition("label",
			ColumnType.Text);

	/** isprimary */
	public static final ColumnDefinition ISPRIMARY = new ColumnDefinition(
			"isprimary", ColumnType.Integer);

	/** 全カラム */
	static final ColumnDefinition[] COLUMNS = merge(new ColumnDefinition[] {
			_ID, PERSON, TYPE, NUMBER, NUMBER_KEY, LABEL, ISPRIMARY },
			SYNC_COLUMNS);

	/**
	 * コンストラクタ
	 * @param cursor 元カーソル
	 */
	public Contact4PhonesColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the static array itself rather than a copy, so writing into the result changes the
	 * definitions seen by every instance.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
