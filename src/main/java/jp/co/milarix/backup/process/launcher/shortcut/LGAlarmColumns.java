/*
 * Names the thirteen columns of the alarm table at CONTENT_URI as ColumnSpec constants and gives
 * them, in COLUMNS order, to MappedCursor through getColumns, alongside the fixed MINUTE_OPTIONS
 * values. The protected constructor passes a null cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.net.Uri;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class LGAlarmColumns extends MappedCursor {

	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.clock.alarmclock.ALProvider/alarms");
	
	/**
	 * ウィジェットフラグ 
	 */
	public static final ColumnSpec WIDGET_YN = new ColumnSpec("widget_yn", ColumnType.Text);
	
	/**
	 * パズルの種類
	 */
	public static final ColumnSpec PUZZLE = new ColumnSpec("puzzle", ColumnType.Text);
	
	/**
	 * 有効設定
	 */
	public static final ColumnSpec ENABLED = new ColumnSpec("enabled", ColumnType.Integer);
	
	/**
	 * バイブ設定
	 */
	public static final ColumnSpec VIB = new ColumnSpec("vib", ColumnType.Text);
	
	/**
	 * アラームトーン
	 */
	public static final ColumnSpec TONE = new ColumnSpec("tone", ColumnType.Text);
	
	/**
	 * 分数設定
	 */
	public static final ColumnSpec MINUTES = new ColumnSpec("minutes", ColumnType.Integer);
	
	/**
	 * メモ
	 */
	public static final ColumnSpec MEMO = new ColumnSpec("memo", ColumnType.Text);
	
	/**
	 * ID
	 */
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	
	/**
	 * 曜日設定のbitパターン
	 */
	public static final ColumnSpec DAYS_OF_WEEK = new ColumnSpec("daysofweek", ColumnType.Integer);
	
	/**
	 * 時の設定
	 */
	public static final ColumnSpec HOUR = new ColumnSpec("hour", ColumnType.Integer);
	
	/**
	 * スヌーズの設定
	 */
	public static final ColumnSpec SNOOZE = new ColumnSpec("snooze", ColumnType.Integer);

	/**
	 * 作成日時
	 */
	public static final ColumnSpec CREATE_TIME = new ColumnSpec("createtime", ColumnType.Long);

	/**
	 * 通知タイプ
	 */
	public static final ColumnSpec NOTI_TYPE = new ColumnSpec("notitype", ColumnType.Text);

	/**
	 * Keeps declaration order, which puts _id at index 7 rather than at index 0 as in the other
	 * column classes here; code that finds a column by position must follow this order. It must
	 * stay below the constants, since static fields initialize in text order.
	 */
	static final ColumnSpec[] COLUMNS = {
		WIDGET_YN,
		PUZZLE,
		ENABLED,
		VIB,
		TONE,
		MINUTES,
		MEMO,
		ID,
		DAYS_OF_WEEK,
		HOUR,
		SNOOZE,
		CREATE_TIME,
		NOTI_TYPE
	};
	
	/**
	 * Eight ascending values in steps of 5 up to 30, then a jump to 60; this class has no
	 * nearest-index helper for them.
	 */
	public static final int[] MINUTE_OPTIONS = {
		0, 5, 10, 15, 20, 25, 30, 60
	};
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected LGAlarmColumns() {
		super(null);	
	}
}
