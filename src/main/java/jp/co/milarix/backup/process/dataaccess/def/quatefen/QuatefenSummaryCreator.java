/*
 * Chooses and hosts the code that writes the quatefen summary CSV entries into a backup and
 * renders them as HTML. Two factories pick a layout from the first stored task URI. If its last
 * path segment is all digits they return QuatefenSummaryCreator101, otherwise
 * QuatefenSummaryCreator7. One factory reads that URI from the temporary database during backup,
 * the other from the user_app_data_cursor CSV inside a restore source. Subclasses implement
 * storing app and media entries and producing HTML.
 */
package jp.co.milarix.backup.process.dataaccess.def.quatefen;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataCursorColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.RestoreSource;

public abstract class QuatefenSummaryCreator extends ContextWrapper {
	/**
	 * These are entry paths inside the backup archives. Task and schedule summaries belong to the
	 * app-data archive and pref and style summaries to the media archive, matching the checks in
	 * summaryExists.
	 */
	protected static final String ENTRY_TASK = "summary/quatefen_tasks_summary.csv";
	protected static final String ENTRY_SCHEDULE = "summary/quatefen_schedules_summary.csv";
	protected static final String ENTRY_PREF = "summary/quatefen_pref_summary.csv";
	protected static final String ENTRY_STYLE = "summary/quatefen_styles_summary.csv";
	
	public QuatefenSummaryCreator(Context base) {
		super(base);
	}
	
	public static QuatefenSummaryCreator getInstanceForCreateSummary(BackupContext backupContext) {
		Uri headUri = null;
		// Fetches only the URI column of task-type rows for this backup and package.
		Cursor cur = backupContext.getTemporaryDatabase().query(
				"user_app_data_cursor",
				new String[] {
					UserAppDataCursorColumns.URI.name,
				},
				UserAppDataCursorColumns.BACKUP_ID + " = ? AND " + 
				UserAppDataCursorColumns.PACKAGE_NAME + " = ? AND " +
				UserAppDataCursorColumns.URI_TYPE + " = ?",
				new String[] {
					backupContext.getBackupId().toString(),
					"jp.co.milarix.quatefen",
					"vnd.android.cursor.dir/jp.co.milarix.quatefen.tasks",
				}, null, null, null);
		try {
			// The loop breaks after one row, so only the first task URI decides the layout.
			while (cur.moveToNext()) {
				headUri = Uri.parse(cur.getString(0));
				break;
			}
		} finally {
			cur.close();
		}
		// When no task row was recorded, the 7 layout is the fallback.
		if (headUri == null) {
			return new QuatefenSummaryCreator7(backupContext);
		}
		// For example, a URI ending in /12 picks the 101 layout, and one ending in a non-numeric
		// segment picks the 7 layout.
		if (TextUtils.isDigitsOnly(headUri.getLastPathSegment())) {
			return new QuatefenSummaryCreator101(backupContext);
		}
		return new QuatefenSummaryCreator7(backupContext);
	}
	
	public static QuatefenSummaryCreator getInstanceForOutputHtml(Context context, RestoreSource appRs) throws ZipException {
		CSVReader appDataCursor = null;
		try {
			// Returns null when the restore source has no app-data cursor entry, so callers must
			// handle getting no creator.
			InputStream is = appRs.openStreamFor(AppUtil.toAppDataEntry("user_app_data_cursor")); 
			if (is == null) {
				return null;
			}
			appDataCursor = AppUtil.createCSVReader(is);
			String[] header = appDataCursor.readNext();
			if (header.length <= 0) {
				throw new RuntimeException("empty at line 1");
			}
			int uriIndex = 0;
			// Locates the URI column by its header name, since the position of a column comes from
			// the CSV header.
			for (; uriIndex < header.length; uriIndex++) {
				if (UserAppDataCursorColumns.URI.name.equals(header[uriIndex])) {
					break;
				}
			}
			// Only the first data row is examined, as in the database-based factory.
			String[] values = appDataCursor.readNext();
			Uri headUri = Uri.parse(values[uriIndex]);
			if (TextUtils.isDigitsOnly(headUri.getLastPathSegment())) {
				return new QuatefenSummaryCreator101(context);
			}
			return new QuatefenSummaryCreator7(context);
		} catch (ZipException e) {
			throw e;
		} catch (Exception e) {
			Log.e(QuatefenSummaryCreator.class.getSimpleName(), e.getMessage(), e);
		} finally {
			// The reader is closed on every path, and a failure to close is only printed.
			if (appDataCursor != null) {
				try {
					appDataCursor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static boolean summaryExists(LocalZipSource appDataZip, LocalZipSource mediaZip) {
		// True when the app-data archive has a schedule or task summary, or the media archive has
		// a pref or style summary. Because && binds tighter than ||, each null check guards only
		// its own archive, and a null archive contributes false.
		boolean ret = 
			appDataZip != null &&
				(appDataZip.exists(ENTRY_SCHEDULE) ||
				 appDataZip.exists(ENTRY_TASK)) ||
			mediaZip != null &&
				(mediaZip.exists(ENTRY_PREF) ||
				 mediaZip.exists(ENTRY_STYLE))
			; 
		return ret;
	}
	
	public abstract long storeAppEntries(SQLiteDatabase temporaryDb, Long backupId,
			BackupDestination backupDestination) throws IOException;

	public abstract long storeMediaEntries(SQLiteDatabase temporaryDb, Long backupId,
			BackupDestination backupDestination) throws IOException;

	public abstract String outputHtml(String appDataEntry, File dest,
			String encoding) throws ZipException, IOException;
}
