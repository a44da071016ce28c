/*
 * Describes a call log table as nine column specs, from _id through date, each a name with a value
 * type, and returns them in one fixed order from getColumns. The fields and COLUMNS are static and
 * final, so CallLogExtended builds its own longer list by copying COLUMNS.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class CallLog2 extends MappedCursor {
	/**
	 * ID
	 */
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	
	/**
	 * 新着フラグ
	 */
	public static final ColumnSpec NEW =
			new ColumnSpec("new", ColumnType.Integer);
	
	/**
	 * 番号種別
	 */
	public static final ColumnSpec NUMBER_TYPE
		= new ColumnSpec("numbertype", ColumnType.Integer);
	
	/**
	 * 期間
	 */
	public static final ColumnSpec DURATION
		= new ColumnSpec("duration", ColumnType.Long);
	
	/**
	 * 番号
	 */
	public static final ColumnSpec NUMBER
		= new ColumnSpec("number", ColumnType.Text);
	
	/**
	 * 着信種別
	 */
	public static final ColumnSpec TYPE
		= new ColumnSpec("type", ColumnType.Integer);
	
	/**
	 * 番号ラベル
	 */
	public static final ColumnSpec NUMBER_LABEL
		= new ColumnSpec("numberlabel", ColumnType.Text);
	
	/**
	 * 名称
	 */
	public static final ColumnSpec NAME
		= new ColumnSpec("name", ColumnType.Text);
	
	/**
	 * 日時
	 */
	public static final ColumnSpec DATE
		= new ColumnSpec("date", ColumnType.Long);
	
	/**
	 * CallLogExtended copies this array and appends to it, so reordering or removing entries here
	 * also changes that subclass's columns.
	 */
	static final ColumnSpec[] COLUMNS = new ColumnSpec[] {
		ID,
		NEW,
		NUMBER_TYPE,
		DURATION,
		NUMBER,
		TYPE,
		NUMBER_LABEL,
		NAME,
		DATE,
	};
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected CallLog2() {
		super(null);
	}
}
