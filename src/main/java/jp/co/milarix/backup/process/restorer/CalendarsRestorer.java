/*
 * Declares calendar restore on top of CountingRestorer, adding a replaceable CalendarResolver, a
 * query that returns the device's restorable calendars as a Cursor, a conversion of its rows to
 * CalendarRowBase, and a setter for the exclusion pattern list.
 */
package jp.co.milarix.backup.process.restorer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarRowBase;

/**
 * カレンダーの復元
 */
public interface CalendarsRestorer extends CountingRestorer {
	
	/**
	 * カレンダーの解決方法を変更する
	 * @param resolver
	 */
	public void setCalendarResolver(final CalendarResolver resolver);
	
	/**
	 * 現在そのデバイスに存在する（復元可能な）カレンダーを取得する
	 * @param context
	 * @return
	 */
	public Cursor queryOwnedCalendars(final Context context);
	
	/**
	 * 必要なカラムのみに変換する
	 * @param cur
	 * @return
	 */
	public CalendarRowBase toCalendarColumns(final Cursor cur);
	
	/**
	 * カレンダーの解決方法を変更するための構造体
	 */
	public static interface CalendarResolver {
		
		/**
		 * Receives the running task plus a calendar's account name, account type, name and id, and
		 * returns a ContentValues for that calendar.
		 */
		public ContentValues resolveCalendar(final RestoreContext task, 
				final String accountName, final String accountType, final String name, final String id);
	}
	
	/**
	 * リストア対象柄除外最新情報を保持する
	 */
	void setRestorePatternList(RestorePatternListDto restorePatternListDto);
}
