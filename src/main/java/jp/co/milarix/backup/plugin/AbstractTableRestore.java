/*
 * Moves per-owner database tables to and from CSV entries of a backup archive, using an index CSV
 * (found via getArchiveName) whose key column names the tables. restoreFromArchive first creates
 * each table listed in that index with all-text columns, then passes each table from getTables to
 * the inherited restoreTable overload. restoreTables goes the other way, writing each table's rows
 * for one owner through an ArchiveWriter2. collectTableColumns and loadFromZip fill a caller's map
 * with column specs and mark the instance restored. saveTableSnapshot, captureNewTables and
 * dropCreatedTables share two table lists so that tables created between the first two calls can
 * be dropped.
 */
package jp.co.milarix.backup.plugin;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.backup.process.launcher.shortcut.CursorReader;
import jp.co.milarix.backup.process.launcher.shortcut.CursorTableReader;
import jp.co.milarix.backup.process.media.columns.ColumnSet;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.ArchiveWriter2;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.CursorHelper;
import jp.co.milarix.common.MappedCursor;

import net.lingala.zip4j.exception.ZipException;

public abstract class AbstractTableRestore extends CsvBackupUtils {

	/**
	 * Set only through setRestored; collectTableColumns and loadFromZip set it to true when they
	 * finish.
	 */
	private boolean restored = false;
	
	/**
	 * Table names recorded by saveTableSnapshot; captureNewTables uses them to filter out tables
	 * that already existed.
	 */
	private List<String> tablesBefore = null;
	private List<String> newTables = null;
	protected abstract String getKeyColumn();
	protected abstract String getUriColumn();
	protected abstract String getArchiveName();
	private static final String logTag = "a";

	public static class TableColumns {
		public final ColumnSpec[] columns;

		public TableColumns(ColumnSpec[] columns) {
			this.columns = columns;
		}
	}

	public abstract Map<String, TableColumns> getTables();

	/**
	 * Drops every temporary table, then empties each table named by getTables.
	 */
	public void clearTables(SQLiteDatabase db) {
		// Queries again after each drop and stops once no temporary table is left, so the loop
		// ends when the temp schema is empty.
		while (true) {
			Cursor c = db.query("sqlite_temp_master",
					new String[] { "tbl_name" }, "type=?",
					new String[] { "table" }, null, null, null);
			try {
				if (!c.moveToFirst()) break;
				db.execSQL("DROP TABLE IF EXISTS " + c.getString(0));
			} finally {
				c.close();
			}
		}
		for (String tableName : getTables().keySet()) {
			try {
				// A SQLiteException, such as one for a table that does not exist yet, is ignored
				// so the remaining tables are still cleared.
				db.execSQL("DELETE FROM " + tableName);
			} catch (SQLiteException e) {
				// ignore
			}
		}
	}

	public void restoreTables(final SQLiteDatabase db, final Long ownerId,
			ArchiveWriter2 zipWriter) throws IOException {
		Map<String, TableColumns> tables = getTables();
		for (String tableName : tables.keySet()) {
			restoreTable(db, tableName, ownerId, null, zipWriter, tableName,
					tables.get(tableName).columns);
		}
	}

	/**
	 * Selects only rows whose owner column equals ownerId, so ownerId must be non-null because
	 * toString is called on it. MappedCursor reports the given column specs in place of the
	 * query's own columns, and writeTable writes the rows to the entry path for file; its count is
	 * returned.
	 */
	protected long restoreTable(SQLiteDatabase db, String tableName,
			Long ownerId, String orderBy, ArchiveWriter2 zipWriter,
			String file, ColumnSpec[] columns) throws IOException {
		Cursor cursor = db.query(tableName, null, ColumnSet.ownerColumn.name + " = ?",
				new String[] { ownerId.toString() }, null, null, orderBy);
		try {
			return writeTable(zipWriter, decodeEntryName(file), new MappedCursor(
					cursor) {
				@Override
				public ColumnSpec[] getColumns() {
					return columns;
				}
			});
		} finally {
			// The cursor is closed only after writeTable has consumed it through the mapped
			// wrapper.
			cursor.close();
		}
	}

	public void restoreFromArchive(SQLiteDatabase db, Long rowId, ZipArchiveAccess zipAccess)
			throws IOException, ZipException {
		// When the index entry is missing, no tables are created first and only the unpacking step
		// runs.
		final String archivePath = decodeEntryName(getArchiveName());
		if(zipAccess.hasEntry(archivePath)){
			au.com.bytecode.opencsv.CSVReader reader = null;
			InputStream uuidFileInputStream = null;
			try {
				uuidFileInputStream = zipAccess.getLocalSource(archivePath);
				reader = BackupUtils.createCsvReader(uuidFileInputStream);
				String labels[] = reader.readNext();
				String keyColumn = getKeyColumn();
				
				// Position of the key column in the header row; for labels {"id","uuid"} and key
				// "uuid" the loop ends with 1.
				int keyColumnIndex = 0;
				for (String label : labels) {
					if (keyColumn.equals(label)) {
						break;
					}
					keyColumnIndex++;
				}
				String[] values;
				while ((values = reader.readNext()) != null) {
					String uuid = values[keyColumnIndex];
					// Each data row's key value is the name of a table whose own CSV entry
					// supplies its columns.
					createTableFromArchive(db, zipAccess, uuid);
				}

			}finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException e) {
						;
					}
				if (uuidFileInputStream != null)
					try {
						uuidFileInputStream.close();
					} catch (IOException e) {
						;
					}
			}
			
			// Tables are unpacked only after all listed tables have been created, so their rows
			// have somewhere to go.
			unpackTables(db, rowId, zipAccess);
			
		}else{
			unpackTables(db, rowId, zipAccess);
		}
	}
	
	private void unpackTables(SQLiteDatabase db, Long rowId,
			ZipArchiveAccess zipAccess) throws IOException, ZipException {
		Map<String, TableColumns> tables = getTables();
		for(String tableName : tables.keySet()){
			Log.i(getClass().getSimpleName(), String.format("UNPACKING... %s", tableName));
			restoreTable(zipAccess, decodeEntryName(tableName), db, rowId, tableName, tables.get(tableName).columns);
		}
	}

	/**
	 * Does nothing when the archive has no entry for this table. Only the CSV's first row is used,
	 * as column names, and every column is created as Text, replacing any table of the same name.
	 */
	private void createTableFromArchive(SQLiteDatabase db, ZipArchiveAccess zipAccess,
			String tableName) throws IOException, ZipException {
		String fullName = decodeEntryName(tableName);
		if(zipAccess.hasEntry(fullName)){
			
			au.com.bytecode.opencsv.CSVReader tableReader = null;
			InputStream inputStream = null;
			try {
				inputStream = zipAccess.getLocalSource(fullName);
				tableReader = BackupUtils.createCsvReader(inputStream);
				String columns[] = tableReader.readAll().get(0);
				CursorHelper.TableBuilder cb = new CursorHelper.TableBuilder(tableName);
				for(String cName: columns){
					cb.addColumn(cName, ColumnType.Text);
				}
				// F-10D では通常のテーブル、それ以外の機種では一時テーブルとして作成する
				String curModel = Build.MODEL;
				if( curModel.equals("F-10D") ){
					cb.withDropExisting()
					.createTable(db);
				}else{
					cb.withDropExisting()
					.asTemporary()
					.createTable(db);
				}
			
			} finally {
				if (tableReader != null)
					try {
						tableReader.close();
					} catch (IOException e) {
						;
					}
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						;
					}
			}
		}
		
	}
	
	public boolean isRestored() {
		return restored;
	}

	protected void setRestored(boolean restored) {
		this.restored = restored;
	}

	/**
	 * Reads (key, uri) pairs from the index table in the task's temporary database, queries each
	 * uri through the ContentResolver and stores that cursor's columns under the key. URIs whose
	 * query returns null are skipped; the same map is filled and returned.
	 */
	protected Map<String, TableColumns> collectTableColumns(BackupTask task,
			Map<String, TableColumns> tableCols) {

		SQLiteDatabase tempDb = task.getTemporaryDatabase();
		ContentResolver cr = task.getContentResolver();
		Cursor c = tempDb.query(getArchiveName(),
				new String[] { getKeyColumn(), getUriColumn() }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				String tableName = c.getString(0);
				Cursor uriCursor = cr.query(Uri.parse(c.getString(1)), null, null,
						null, null);
				if (uriCursor == null) continue;
				try {
					CursorReader ctr = new CursorTableReader(uriCursor);
					tableCols.put(tableName,
							new TableColumns(ctr.getColumns()));
				} finally {
					uriCursor.close();
				}
			}
		} finally {
			c.close();
		}
		setRestored(true);
		return tableCols;
	}

	/**
	 * Fills tableCols from the archive alone: each table listed in the index CSV gets specs built
	 * from its own CSV header. The instance is marked restored even when the index entry is
	 * absent.
	 */
	protected void loadFromZip(LocalZipSource lzs,
			Map<String, TableColumns> tableCols) throws IOException,
			ZipException {

		String fullName = decodeEntryName(getArchiveName());
		if(lzs.hasEntry(fullName)){
			
			au.com.bytecode.opencsv.CSVReader tableReader = null;
			InputStream inputStream = null;
			try {
				inputStream = lzs.getLocalSource(fullName);
				tableReader = BackupUtils.createCsvReader(inputStream);
				String labels[] = tableReader.readNext();
				String keyColumn = getKeyColumn();
				
				int keyColumnIndex = 0;
				for (String label : labels) {
					if (keyColumn.equals(label)) {
						break;
					}
					keyColumnIndex++;
				}

				String[] values;
				while ((values = tableReader.readNext()) != null) {
					String tableName = values[keyColumnIndex];
					loadTableFromZip(lzs, tableCols, tableName);
				}
			
			} finally {
				if (tableReader != null)
					try {
						tableReader.close();
					} catch (IOException e) {
						;
					}
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						;
					}
			}
		}

		setRestored(true);
	}

	private void loadTableFromZip(LocalZipSource lzs,
			Map<String, TableColumns> tableCols, String tableName)
			throws IOException, ZipException {
		String fullName = decodeEntryName(tableName);
		if(lzs.hasEntry(fullName)){
			
			au.com.bytecode.opencsv.CSVReader tableReader = null;
			InputStream inputStream = null;
			Cursor c = null;
			try {
				inputStream = lzs.getLocalSource(fullName);
				tableReader = BackupUtils.createCsvReader(inputStream);
				String columns[] = tableReader.readAll().get(0);

				// An empty MatrixCursor with the header's column names is enough for CursorReader
				// to derive the specs; no rows are loaded.
				c = new MatrixCursor(columns);
				CursorReader ctr = new CursorReader(
						c);
				tableCols.put(tableName, new TableColumns(ctr.getColumns()));
			
			} finally {
				if (c != null)
					c.close();
				if (tableReader != null)
					try {
						tableReader.close();
					} catch (IOException e) {
						;
					}
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (Exception e) {
						;
					}
			}
		}
	}

	/**
	 * Lists tables from sqlite_master, reading the name from column 1, and leaves out any name
	 * contained in filter; a null filter keeps all.
	 */
	private List<String> listTables(SQLiteDatabase db, List<String> filter) {
		List<String> tables = new ArrayList<String>();
		Cursor cursor = db.rawQuery(
				"SELECT * FROM sqlite_master WHERE type='table' ", null);
		try {
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
				String tableName = cursor.getString(1);
				if(filter == null || !filter.contains(tableName)) tables.add(tableName);
			}
		} finally {
			cursor.close();
		}
		return tables;
	}

	/**
	 * No-op until captureNewTables has run; each DROP failure is ignored so the rest are still
	 * attempted.
	 */
	public void dropCreatedTables(SQLiteDatabase targetDb) {
		if (newTables == null) return;
		String query = null;
		for (int i = 0; i < newTables.size(); i++) {
			query = "DROP TABLE IF EXISTS " + newTables.get(i);
			try {
				targetDb.execSQL(query);
				Log.d(logTag, query);
			} catch (Exception e) {
			}
		}
	}
	public void saveTableSnapshot(SQLiteDatabase db) {
		tablesBefore = listTables(db, null);
	}
	/**
	 * Must follow saveTableSnapshot; if it has not run, the filter is null and every table counts
	 * as new.
	 */
	public void captureNewTables(SQLiteDatabase db) {
		newTables = listTables(db, tablesBefore);
	}
	public boolean hasNewTables() {
		return newTables != null && newTables.size() > 0;
	}
	
	/**
	 * Maps a table or archive name to its CSV entry path through BackupUtils.getCsvPath.
	 */
	protected String decodeEntryName(String name){
		return BackupUtils.getCsvPath(name);
	}
}
