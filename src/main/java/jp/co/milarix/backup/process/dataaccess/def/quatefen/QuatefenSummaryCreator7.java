/*
 * Fills a backup's zip destinations with four summary CSVs built from the temporary database, then
 * turns them back into an HTML page. Each store method first looks up the name of the table that
 * holds this backup's Quatefen data for one URI type. That name comes from a user_app_data_cursor
 * or user_app_data_file row. The method then queries that table's rows for the backup and passes
 * them to AbstractCsvPackager.writeRecords with the matching column definitions and processor.
 * outputHtml reads the same entry paths back, so the paths written here and read there must stay
 * equal.
 */
package jp.co.milarix.backup.process.dataaccess.def.quatefen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.dataaccess.def.local.AbstractBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataCursorColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataFileColumns;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.HtmlDataOutput;
import jp.co.milarix.backup.util.LocalZipSource;

/**
 * Writes the Quatefen summary CSVs for one backup: schedules and tasks as app entries, prefs and
 * styles as media entries. It then renders those CSVs from the two zips as HTML.
 */
class QuatefenSummaryCreator7 extends QuatefenSummaryCreator {

	public QuatefenSummaryCreator7(Context context) {
		super(context);
	}

	@Override
	public long storeAppEntries(SQLiteDatabase tempDatabase, Long backupId,
			BackupDestination destination) throws IOException {

		// Sums what writeRecords returned for the schedules and tasks CSVs; a data type whose
		// table is not found adds 0.
		long result = 0;
		
		result += storeSchedules(tempDatabase, backupId, destination);
		result += storeTasks(tempDatabase, backupId, destination);

		return result;
	}

	protected long storeSchedules(SQLiteDatabase tempDatabase, Long backupId,
			BackupDestination destination) throws IOException {
		long result = 0;
		
		// スケジュールテーブル名の取得
		String tableName = getCursorTableNameOfUriType(tempDatabase, backupId, 
				"vnd.android.cursor.dir/jp.co.milarix.quatefen.schedules");
		// スケジュールのサマリCSVを書き出す
		if(tableName != null) {
			// Selects every column of the found table, limited to this backup's rows; the Long id
			// is bound as a string argument, so a null backupId throws before the query runs.
			Cursor cursor = tempDatabase.query(
					tableName, 
					null, 
					AbstractBackupColumns.BACKUP_ID + " = ?", 
					new String[]{backupId.toString()}, 
					null, 
					null, 
					null);
			// The cursor is closed in finally, so it is released even when writeRecords throws.
			try {
				QuatefenScheduleSummaryColumns7 columns = new QuatefenScheduleSummaryColumns7(cursor);
				// This entry path must match the one putData checks for, or the schedules section
				// is left out of the HTML.
				result = AbstractCsvPackager.writeRecords(
						destination,
						"summary/quatefen_schedules_summary.csv",
						columns,
						QuatefenScheduleSummaryColumns7.processor);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	protected long storeTasks(SQLiteDatabase tempDatabase, Long backupId,
			BackupDestination destination) throws IOException {
		long result = 0;
		
		// TODOテーブル名の取得
		String tableName = getCursorTableNameOfUriType(tempDatabase, backupId, 
				QuatefenTaskSummaryColumns7.URI_TYPE);
		// TODOのサマリCSVを書き出す
		if(tableName != null) {
			// Same flow as storeSchedules, but the URI type comes from
			// QuatefenTaskSummaryColumns7, so the task table is read with that class's columns and
			// processor.
			Cursor cursor = tempDatabase.query(
					tableName, 
					null, 
					AbstractBackupColumns.BACKUP_ID + " = ?", 
					new String[]{backupId.toString()}, 
					null, 
					null, 
					null);
			try {
				QuatefenTaskSummaryColumns7 columns = new QuatefenTaskSummaryColumns7(cursor);
				result = AbstractCsvPackager.writeRecords(
						destination,
						"summary/quatefen_tasks_summary.csv",
						columns,
						QuatefenTaskSummaryColumns7.processor);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public long storeMediaEntries(SQLiteDatabase tempDatabase, Long backupId, BackupDestination destination)
			throws IOException {

		// Media entries are looked up through user_app_data_file rather than user_app_data_cursor;
		// the total is the sum of the prefs and styles results.
		long result = 0;
		
		result += storePrefs(tempDatabase, backupId, destination);
		result += storeStyle(tempDatabase, backupId, destination);

		return result;
	}

	protected long storePrefs(SQLiteDatabase tempDatabase, Long backupId,
			BackupDestination destination) throws IOException {
		long result = 0;
		
		// 設定ファイルテーブル名の取得
		String tableName = getFileTableNameOfUriType(tempDatabase, backupId, 
				"text/jp.co.milarix.quatefen.pref");
		// 設定ファイルのサマリCSVを書き出す
		if(tableName != null) {
			Cursor cursor = tempDatabase.query(
					tableName, 
					null, 
					AbstractBackupColumns.BACKUP_ID + " = ?", 
					new String[]{backupId.toString()}, 
					null, 
					null, 
					null);
			try {
				QuatefenPrefSummaryColumns columns = new QuatefenPrefSummaryColumns(cursor);
				result = AbstractCsvPackager.writeRecords(
						destination,
						"summary/quatefen_pref_summary.csv",
						columns,
						QuatefenPrefSummaryColumns.processor);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	protected long storeStyle(SQLiteDatabase tempDatabase, Long backupId,
			BackupDestination destination) throws IOException {
		long result = 0;
		
		// スタイルファイルテーブル名の取得
		String tableName = getFileTableNameOfUriType(tempDatabase, backupId, 
				"text/jp.co.milarix.quatefen.styles");
		// スタイルファイルのサマリCSVを書き出す
		if(tableName != null) {
			Cursor cursor = tempDatabase.query(
					tableName, 
					null, 
					AbstractBackupColumns.BACKUP_ID + " = ?", 
					new String[]{backupId.toString()}, 
					null, 
					null, 
					null);
			try {
				QuatefenStyleSummaryColumns columns = new QuatefenStyleSummaryColumns(cursor);
				result = AbstractCsvPackager.writeRecords(
						destination,
						"summary/quatefen_styles_summary.csv",
						columns,
						QuatefenStyleSummaryColumns.processor);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * user_app_data_cursorテーブルから、指定されたURIタイプに該当するデータを
	 * 持つテーブル名を取得する。
	 */
	protected String getCursorTableNameOfUriType(SQLiteDatabase temporary,
			Long backupId, String uriType) {
		// The DATA column of the lookup row holds the table name; backup id, the Quatefen package
		// name and the URI type must all match.
		Cursor cursor = temporary.query(
				"user_app_data_cursor", 
				new String[]{UserAppDataCursorColumns.DATA.name}, 
				UserAppDataCursorColumns.BACKUP_ID + " = ? AND " +
				UserAppDataCursorColumns.PACKAGE_NAME + " = ? AND " +
				UserAppDataCursorColumns.URI_TYPE + " = ?", 
				new String[]{backupId.toString(), 
						"jp.co.milarix.quatefen",
						uriType}, 
				null, 
				null, 
				null);
		try {
			// Returns the first matching row's value and ignores further matches; with no row the
			// loop never runs and null is returned, which callers treat as nothing to write. The
			// finally still closes the cursor on the early return.
			while(cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * user_app_data_fileテーブルから、指定されたURIタイプに該当するデータを
	 * 持つテーブル名を取得する。
	 */
	protected String getFileTableNameOfUriType(SQLiteDatabase temporary,
			Long backupId, String uriType) {
		// Same lookup as getCursorTableNameOfUriType, run against user_app_data_file and its
		// column names.
		Cursor cursor = temporary.query(
				"user_app_data_file", 
				new String[]{UserAppDataFileColumns.DATA.name}, 
				UserAppDataFileColumns.BACKUP_ID + " = ? AND " +
				UserAppDataFileColumns.PACKAGE_NAME + " = ? AND " +
				UserAppDataFileColumns.URI_TYPE + " = ?", 
				new String[]{backupId.toString(), 
						"jp.co.milarix.quatefen",
						uriType}, 
				null, 
				null, 
				null);
		try {
			while(cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	@Override
	public String outputHtml(String appZipPath, File mediaZipPath,
			String password) throws ZipException, IOException  {
		// The media zip goes to the constructor and the app zip path to createHtml; the returned
		// path is whatever the HtmlDataOutput base produced.
		QuatefenHtmlDataOutput output = new QuatefenHtmlDataOutput(mediaZipPath);
		output.createHtml(appZipPath,
				password,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE);
		return output.getHtmlFilePath();
	}

	/**
	 * Renders the summary CSVs as HTML sections through the writer supplied by HtmlDataOutput,
	 * reading schedules and tasks from the app zip and prefs and styles from the media zip held in
	 * mMediaZipPath.
	 */
	private class QuatefenHtmlDataOutput extends HtmlDataOutput {
		final File mMediaZipPath;

		QuatefenHtmlDataOutput(File mediaZipPath) {
			super(QuatefenSummaryCreator7.this);
			mMediaZipPath = mediaZipPath;
		}

		@Override
		public void putData(String appZipPath, String password, 
				int firstId, int secondId, BufferedWriter writer) throws ZipException, IOException {
			LocalZipSource zipSource;

			// スケジュール、タスク
			if(!TextUtils.isEmpty(appZipPath)) {
				File localFile = new File(appZipPath);
				zipSource = openZip(QuatefenSummaryCreator7.this, localFile, password);
				try {
					// Each CSV is optional: an entry absent from the zip adds no section, so a
					// backup with only tasks yields only the task section.
					if(zipSource.exists("summary/quatefen_schedules_summary.csv")) {
						putAll(QuatefenSummaryCreator7.this.getString(R.string.quatefen_schedule),
									zipSource.openStreamFor(
										"summary/quatefen_schedules_summary.csv"), writer);
					}
					if(zipSource.exists("summary/quatefen_tasks_summary.csv")) {
						putAll(QuatefenSummaryCreator7.this.getString(R.string.quatefen_task),
								zipSource.openStreamFor(
										"summary/quatefen_tasks_summary.csv"), writer);
					}
				} finally {
					// The zip is terminated in finally whether or not writing a section fails.
					zipSource.terminate();
				}
			}

			// スタイル、設定値
			if(mMediaZipPath.canRead()) {
				zipSource = openZip(QuatefenSummaryCreator7.this, mMediaZipPath, password);
				try {
					if(zipSource.exists("summary/quatefen_pref_summary.csv")) {
						putAll(QuatefenSummaryCreator7.this.getString(R.string.quatefen_pref),
								zipSource.openStreamFor(
										"summary/quatefen_pref_summary.csv"), writer);
					}
					if(zipSource.exists("summary/quatefen_styles_summary.csv")) {
						putAll(QuatefenSummaryCreator7.this.getString(R.string.quatefen_style),
								zipSource.openStreamFor(
										"summary/quatefen_styles_summary.csv"), writer);
					}
				} finally {
					zipSource.terminate();
				}
			}
		}

		/**
		 * Writes one titled table per CSV: the first row read becomes header cells (th) and every
		 * later row becomes data cells (td). An empty CSV still produces the heading and an empty
		 * table. Cell text is HTML-encoded, and a null cell is appended as the text null, which is
		 * what Writer.append does with a null sequence.
		 */
		void putAll(String title, InputStream inputStream, BufferedWriter writer) throws IOException {
			CSVReader reader = AppUtil.createCSVReader(inputStream);
			try {
				String[] row;

				writer.append("<h1>").append(title).append("</h1>");
				writer.append("<section>");
				writer.append("<table>");

				boolean header = true;
				while((row = reader.readNext()) != null) {
					writer.append("<tr>");
					String mode = header ? "th" : "td";
					for(String v : row) {
						writer.append("<").append(mode).append(">")
								.append(v == null ? null : TextUtils.htmlEncode(v))
								.append("</").append(mode).append(">");
					}
					writer.append("</tr>");

					header = false;
				}

				writer.append("</table>");
				writer.append("</section>");

			} finally {
				// Closing the reader in finally runs even if writing to the writer fails.
				reader.close();
			}
		}
	}
}
