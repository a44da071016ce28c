/*
 * Lists the nine call log columns with their storage types and gives a cursor to the base class
 * over them. It adds no column lookups of its own.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class CallLogColumns4 extends ColumnDefinitions {
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	public static final ColumnDefinition NEW = new ColumnDefinition("new",
			ColumnType.Integer);
	public static final ColumnDefinition NUMBERTYPE = new ColumnDefinition(
			"numbertype", ColumnType.Integer);
	public static final ColumnDefinition DURATION = new ColumnDefinition(
			"duration", ColumnType.Long);
	public static final ColumnDefinition NUMBER = new ColumnDefinition(
			"number", ColumnType.Text);
	public static final ColumnDefinition TYPE = new ColumnDefinition("type",
			ColumnType.Integer);
	public static final ColumnDefinition NUMBERLABEL = new ColumnDefinition(
			"numberlabel", ColumnType.Text);
	public static final ColumnDefinition NAME = new ColumnDefinition("name",
			ColumnType.Text);
	public static final ColumnDefinition DATE = new ColumnDefinition("date",
			ColumnType.Long);

	/**
	 * getDefinitions reports this order. Times and durations are stored as Long, while flags and
	 * type codes are Integer.
	 */
	static final ColumnDefinition[] COLUMNS = { _ID, NEW, NUMBERTYPE, DURATION,
			NUMBER, TYPE, NUMBERLABEL, NAME, DATE };

	public CallLogColumns4(Cursor c) {
		super(c);
	}

	/**
	 * Always returns the same shared array, whatever cursor the instance wraps.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
