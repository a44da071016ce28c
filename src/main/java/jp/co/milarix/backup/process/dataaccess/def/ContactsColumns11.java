/*
 * Extends the base contact column set with six name and sort columns. A static initialiser copies
 * ContactsColumns5.COLUMNS and appends them. Its own COLUMNS hides the parent's field, and the
 * getDefinitions override makes instances return the 17-entry list.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ContactsContract.Contacts カラムクラス
 *
 */
public class ContactsColumns11 extends ContactsColumns5 {

	public static final ColumnDefinition SORT_KEY = new ColumnDefinition(
			"sort_key", ColumnType.Text);
	public static final ColumnDefinition SORT_KEY_ALT = new ColumnDefinition(
			"sort_key_alt", ColumnType.Text);
	public static final ColumnDefinition DISPLAY_NAME_SOURCE = new ColumnDefinition(
			"display_name_source", ColumnType.Long);
	public static final ColumnDefinition DISPLAY_NAME_ALT = new ColumnDefinition(
			"display_name_alt", ColumnType.Text);
	public static final ColumnDefinition PHONETIC_NAME = new ColumnDefinition(
			"phonetic_name", ColumnType.Text);
	public static final ColumnDefinition PHONETIC_NAME_STYLE = new ColumnDefinition(
			"phonetic_name_style", ColumnType.Text);
	/**
	 * 全カラム
	 */
	static final ColumnDefinition[] COLUMNS;

	static {
		// The block sits after the six declarations because static initialisers run in textual
		// order; the appended fields must already be set.
		List<ColumnDefinition> cd = new ArrayList<ColumnDefinition>();

		// The parent class is initialised before this one, so its COLUMNS is already filled: 11
		// copied entries plus six appended gives 17.
		cd.addAll(Arrays.asList(ContactsColumns5.COLUMNS));
		cd.add(SORT_KEY);
		cd.add(SORT_KEY_ALT);
		cd.add(DISPLAY_NAME_SOURCE);
		cd.add(DISPLAY_NAME_ALT);
		cd.add(PHONETIC_NAME);
		cd.add(PHONETIC_NAME_STYLE);

		// The array is built once, and its order is the parent's columns followed by sort_key
		// through phonetic_name_style.
		COLUMNS = cd.toArray(new ColumnDefinition[0]);
	}

	/**
	 * コンストラクタ
	 * @param cursor
	 */
	public ContactsColumns11(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
