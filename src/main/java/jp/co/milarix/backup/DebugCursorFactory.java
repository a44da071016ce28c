/*
 * CursorFactory that makes every query on a database using it return a DebugCursor, so cursors
 * left open are reported when they are finalized.
 */
package jp.co.milarix.backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

class DebugCursorFactory implements SQLiteDatabase.CursorFactory {
	@Override
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
		DebugCursor cursor = new DebugCursor(this, db, masterQuery, editTable, query);
		return cursor;
	}
}
