/*
 * Abstract MappedCursor base that passes its cursor upward and requires subclasses to supply
 * getName and getAccountName.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;

import jp.co.milarix.common.MappedCursor;

public abstract class CalendarRowBase extends MappedCursor {

	protected CalendarRowBase(Cursor cursor) {
		super(cursor);
	}

	public abstract String getName();
	public abstract String getAccountName();
}
