/*
 * SQLite cursor that records where it was created. If it is finalized while still open, it prints
 * that creation stack trace to standard error and appends it, under a timestamp line, to
 * BackupDbOpenHelper.UNCLOSEDLOG.
 */
package jp.co.milarix.backup;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

class DebugCursor extends SQLiteCursor {
	final DebugCursorFactory outer;
	/**
	 * Created together with the cursor, so its trace shows the code that opened the query.
	 */
	final Throwable stackTrace = new Throwable();
	DebugCursor(DebugCursorFactory o, SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
		this.outer = o;
	}
	@Override
	protected void finalize() {
		try {
			if (!isClosed()) {
				System.err.println("*****************!!!!!!!! CURSOR NOT CLOSED !!!!!!!!*****************");
				System.err.println("Following is the stack trace of the creation of this unclosed cursor. YOU MUST DO SOMETHING ABOUT THIS.");
				stackTrace.printStackTrace(System.err);
				System.err.flush();
				try {
					// Opening the stream in append mode keeps earlier reports, and autoflush
					// writes each line immediately.
					final PrintStream log = new PrintStream(
							new FileOutputStream(BackupDbOpenHelper.UNCLOSEDLOG, true), true);
					try {
						// The timestamp is formatted as year/month/day hour:minute:second.millis.
						log.println(String.format(
								"[%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS.%1$tL] -------------------------------------------------",
								Long.valueOf(System.currentTimeMillis())));
						stackTrace.printStackTrace(log);
					} finally {
						log.close();
					}
				} catch (IOException e) {
					// do nothing
				}
			}
		} finally {
			// Runs in finally so the base cleanup still happens if logging throws.
			super.finalize();
		}
	}
}
