/*
 * Moves dynamically described app-data tables between a SQLite database and CSV entries.
 * Subclasses name an index table whose rows pair a data name with a content URI. initTargets turns
 * each row into a packaging target, taking its columns from the provider's cursor or from the
 * header of the matching CSV entry, and marks the packager initialized. pack writes each target's
 * rows for one backup id, and unpack recreates the listed tables as all-text tables before the
 * superclass restore. The start/end snapshot methods record which tables appeared in between, so
 * that dropTempTable can remove them.
 */
package jp.co.milarix.backup.plugin;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.process.dataaccess.def.DynaColumns;
import jp.co.milarix.backup.process.dataaccess.def.UserAppDataDaynaColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.AbstractBackupColumns;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;
import jp.co.milarix.util.DataAccessUtil;

public abstract class DynaCsvPackager extends AbstractCsvPackager {

	private boolean mInitialized = false;

	/**
	 * Table names captured by setExistTempTableStart; the baseline that setExistTempTableEnd
	 * compares against.
	 */
	private List<String> mExistTableNames = null;

	/**
	 * Tables present at setExistTempTableEnd but absent from the baseline; these are the ones
	 * dropTempTable removes.
	 */
	private List<String> mTempTableNames = null;

	@Override
	public void deleteTemporary(SQLiteDatabase db) {
		// Re-queries after each drop and takes only the first row, so the loop ends once
		// sqlite_temp_master lists no tables.
		while (true) {
			Cursor c = db.query("sqlite_temp_master", new String[] { "tbl_name" },
					"type=?", new String[] { "table" }, null, null, null);
			try {
				if (!c.moveToFirst()) {
					break;
				}
				String tableName = c.getString(0);
				db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(tableName));
			} finally {
				c.close();
			}
		}
		super.deleteTemporary(db);
	}

	@Override
	public Map<Integer, Long> pack(SQLiteDatabase db, Long backupId,
			BackupDestination destination, BackupMetadata metadata) throws IOException {
		// Keyed by app data type, with sizes of targets that share a type summed: two targets of
		// one type storing 100 and 50 yield 150. Targets built by initTargets all carry
		// Integer.MIN_VALUE, so their sizes add up under that single key.
		Map<Integer, Long> storedSizes = new HashMap<Integer, Long>();
		Map<String, PackagingTarget> targets = getPackagingTargets();
		for (String backupName : targets.keySet()) {
			final PackagingTarget target = targets.get(backupName);
			final Cursor c = db.query(backupName, null, AbstractBackupColumns.BACKUP_ID
					.name + " = ?", new String[] { backupId.toString() }, null, null,
					null);
			try {
				// Wraps the cursor but overrides getDefinitions to return the target's stored
				// columns instead of the cursor's.
				ColumnDefinitions defs = new ColumnDefinitions(c) {
					@Override
					public ColumnDefinition[] getDefinitions() {
						return target.columns;
					}
				};
				long stored = writeRecords(destination, toEntryName(backupName), defs);
				Long total = storedSizes.get(target.appDataType);
				if (total == null) {
					total = stored;
				} else {
					total += stored;
				}
				storedSizes.put(target.appDataType, total);
			} finally {
				c.close();
			}
		}
		return storedSizes;
	}

	@Override
	public void unpack(SQLiteDatabase db, Long backupId, RestoreSource source)
			throws IOException {
		// The index entry's header locates the data-name column, and each record names a table
		// whose own CSV entry supplies that table's column names.
		final String entryName = toEntryName(getBackupName());
		if (source.exists(entryName)) {
			final InputStream in = source.openStreamFor(entryName);
			final CSVReader r = AppUtil.createCSVReader(in);
			try {

				// Counts the header cells before the one equal to getDataColumnName; for example,
				// header [uri, name] with data column name gives 1.
				int DATA_INDEX = 0;
				final String[] header = r.readNext();
				final String columnName = getDataColumnName();
				for (String s : header) {
					if (columnName.equals(s))
						break;
					DATA_INDEX++;
				}

				// テーブル作成が必要なためループを回す
				while (true) {
					final String[] record = r.readNext();
					if (record == null)
						break;

					final String tableName = record[DATA_INDEX];
					final String tableNameEntryName = toEntryName(tableName);
					// テーブル作成
					if (source.exists(tableNameEntryName)) {
						final CSVReader rr = createReaderFor(source
								.openStreamFor(tableNameEntryName));

						// テーブル作成
						final String[] headerBack;
						try {
							headerBack = rr.readNext();
						} finally {
							rr.close();
						}
						// Every column is created as Text, whatever its original type, and any
						// existing table with that name is dropped first.
						DataAccessUtil.CreateTable ct = new DataAccessUtil.CreateTable(tableName);
						for (String cn : headerBack) {
							ct.addColumn(cn, ColumnType.Text);
						}
						// On one specific device model the table is created as a regular table;
						// elsewhere it is a SQLite temporary table that lives only for this
						// connection.
						if (Build.MODEL.equals("F-10D")) {
							// F-10D では TEMP TABLE を使用しない
							ct.dropIfExists().execute(db);
						} else {
							ct.dropIfExists().isTemporary().execute(db);
						}

					}
				}
			} finally {
				r.close();
			}
		}
		// Runs after the loop so that every table listed in the index exists before the superclass
		// restore.
		super.unpack(db, backupId, source);
	}

	protected abstract String getBackupName();

	protected abstract String getDataColumnName();

	protected abstract String getUriColumnName();

	public abstract void initialize(OperationContext context);

	public abstract void initialize(LocalZipSource source) throws IOException;

	public boolean isInitialized() {
		return mInitialized;
	}

	protected void setInitialized(boolean state) {
		mInitialized = state;
	}
	
	/**
	 * Reads the index table from the context's temporary database, so that table must already be
	 * filled. Rows whose provider query returns null are skipped, and the packager is marked
	 * initialized even if no target loads.
	 */
	protected Map<String, PackagingTarget> initTargets(OperationContext context,
			Map<String, PackagingTarget> map) {
		final SQLiteDatabase db = context.getTemporaryDatabase();
		final ContentResolver cr = context.getContentResolver();
		Cursor c = db.query(getBackupName(), new String[] { getDataColumnName(),
				getUriColumnName() }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				String name = c.getString(0);
				String uriString = c.getString(1);
				Uri uri = Uri.parse(uriString);
				Cursor cc = cr.query(uri, null, null, null, null);
				if (cc == null) {
					continue;
				}
				try {
					DynaColumns columns = new UserAppDataDaynaColumns(cc);
					map.put(name, new PackagingTarget(Integer.MIN_VALUE, columns
							.getDefinitions()));
				} finally {
					cc.close();
				}
			}
		} finally {
			c.close();
		}
		setInitialized(true);
		return map;
	}

	/**
	 * Offline counterpart of the context version. Only the header row of each per-table CSV is
	 * read, and an empty MatrixCursor with those column names supplies the definitions.
	 */
	protected void initTargets(LocalZipSource source, Map<String, PackagingTarget> map)
			throws IOException {
		final String entryName = toEntryName(getBackupName());
		if (source.exists(entryName)) {
			final InputStream in = source.openStreamFor(entryName);
			final CSVReader r = AppUtil.createCSVReader(in);
			try {

				int DATA_INDEX = 0;
				final String[] header = r.readNext();
				final String columnName = getDataColumnName();
				for (String s : header) {
					if (columnName.equals(s))
						break;
					DATA_INDEX++;
				}

				while (true) {
					final String[] record = r.readNext();
					if (record == null)
						break;
					final String dataName = record[DATA_INDEX];
					final String tableNameEntryName = toEntryName(dataName);
					if (source.exists(tableNameEntryName)) {
						final InputStream inn = source.openStreamFor(tableNameEntryName);
						final CSVReader rr = AppUtil.createCSVReader(inn);
						final String[] headerr = rr.readNext();
						Cursor cc = new MatrixCursor(headerr);
						try {
							DynaColumns columns = new DynaColumns(cc);
							map.put(dataName, new PackagingTarget(Integer.MIN_VALUE, columns
									.getDefinitions()));
						} finally {
							cc.close();
							rr.close();
						}
					}
				}
			} finally {
				r.close();
			}
		}
		setInitialized(true);
	}

	/**
	 * テーブル名リストを取得
	 */
	private List<String> getAddedTableNameList(SQLiteDatabase db,
			List<String> tableNameList) {
		// Column 1 of sqlite_master is the table name. With a null list every table is returned;
		// otherwise only names absent from the list are returned.
		List<String> result = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT * FROM sqlite_master " + "WHERE type='table' ",
				null);
		try {
			boolean hasRow = c.moveToFirst();
			while (hasRow) {
				String tableName = c.getString(1);
				if (tableNameList == null || tableNameList.contains(tableName) == false) {
					result.add(tableName);
				}
				hasRow = c.moveToNext();
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * 一時テーブルを削除
	 */
	public void dropTempTable(SQLiteDatabase db) {
		// Does nothing until setExistTempTableEnd has run. Each drop has its own try, so one
		// failure does not stop the remaining drops.
		if (mTempTableNames != null) {
			for (int i = 0; i < mTempTableNames.size(); i++) {
				String dropSql = "DROP TABLE IF EXISTS "
						+ quoteIdentifier(mTempTableNames.get(i));
				try {
					db.execSQL(dropSql);
					Log.d(DynaCsvPackager.class.getSimpleName(), dropSql);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * ベース情報を一時テーブルを生成開始時に設定
	 */
	public void setExistTempTableStart(SQLiteDatabase db) {
		mExistTableNames = getAddedTableNameList(db, null);
	}

	/**
	 * 一時テーブルを生成終了時に設定
	 */
	public void setExistTempTableEnd(SQLiteDatabase db) {
		// If setExistTempTableStart was never called, the baseline is null and every table counts
		// as added.
		mTempTableNames = getAddedTableNameList(db, mExistTableNames);
	}

	/**
	 * 一時テーブルが生成されたチェック
	 */
	public boolean isExistTempTable() {
		return (mTempTableNames != null && mTempTableNames.size() > 0);
	}

	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

}
