/*
 * Turns the rows of temporary backup tables into CSV entries in a LegacyBackupDestination, and
 * reads such CSV back into tables. pack writes a key/value metadata entry first. Then, for each
 * table a subclass lists in getPackagingTargets, it queries that backup's rows, views them through
 * the target's column definitions and writes one CSV entry, summing byte counts by data type.
 * readRecords is the reverse path: it maps the header row to column definitions and inserts one
 * row per CSV line. createWriterFor and createReaderFor fix the shared format of UTF-8 with a
 * leading BOM, comma separators and double quotes.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.process.dataaccess.def.local.AbstractBackupColumns;
import jp.co.milarix.util.Base64;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;

/**
 * CSVバックアップを実装するためのGeneric抽象
 *
 */
public abstract class LegacyAbstractCsvPackager
		implements LegacyBackupDataPackager {
	private static final String TAG = "LegacyAbsCsvPackager";
	
	public static final String ENTRY_METADATA = "data/metadata.csv";
	public static final Charset CHARSET = Charset.forName("utf-8");
	
	@Override
	public Map<Integer, Long> pack(SQLiteDatabase db, Long backupId,
			LegacyBackupDestination destination, final BackupMetadata metadata)
			throws IOException {
		// Metadata is written before any table, so it is the first entry opened on the
		// destination.
		storeMetadata(destination, metadata);
		
		final HashMap<Integer, Long> dataSize = new HashMap<Integer, Long>();
		final Map<String, PackagingTarget> storeTargets = getPackagingTargets();
		// Tables are visited in whatever order the subclass's map iterates, and each gets its own
		// entry named by toEntryName.
		for (String table : storeTargets.keySet()) {
			final PackagingTarget storeTarget = storeTargets.get(table);
			final Cursor c;
			
			// Without a sort order the query passes a null orderBy, so SQLite returns rows in no
			// guaranteed order; otherwise the string becomes the ORDER BY clause.
			if (storeTarget.sortOrders == null) {
				c = db.query(table, null,
					AbstractBackupColumns.BACKUP_ID.name + " = ?",
					new String[] { backupId.toString() }, null, null, null);
			} else {
				c = db.query(table, null,
					AbstractBackupColumns.BACKUP_ID.name + " = ?",
					new String[] { backupId.toString() }, null, null, storeTarget.sortOrders);
			}
			
			try {
				// Reads from cursor c but reports the target's columns as the definitions, so only
				// those columns are written, in that order.
				ColumnDefinitions defs = new ColumnDefinitions(c) {
					@Override
					public ColumnDefinition[] getDefinitions() {
						return storeTarget.columns;
					}
				};
				
				long size = writeRecords(destination, toEntryName(table), defs);
				// Tables that share an appDataType accumulate: sizes 100 and 50 for the same type
				// give 150 under that key.
				Long prev = dataSize.get(storeTarget.appDataType);
				Long next;
				if (prev == null) {
					next = size;
				} else {
					next = prev + size;
				}
				dataSize.put(storeTarget.appDataType, next);
			} finally {
				// Closed in finally so that a failed write does not leave the cursor open.
				c.close();
			}
		}
		return dataSize;
	}
	
	/**
	 * メタ情報を格納する
	 * 
	 * @param destination 出力場所
	 * @param metadata メタ情報
	 * @throws IOException
	 */
	protected void storeMetadata(LegacyBackupDestination destination, BackupMetadata metadata)
			throws IOException {
		CSVWriter writer
			= createWriterFor(destination.openStreamFor(ENTRY_METADATA));
		try {
			writer.writeNext(new String[] {"key", "value"});
			
			ContentValues vals = metadata.toContentValues();
			for (Map.Entry<String, Object> ent : vals.valueSet()) {
				// A null metadata value is written as an empty cell rather than as the text null.
				if (ent.getValue() != null) {
					writer.writeNext(new String[] {
					    ent.getKey(), ent.getValue().toString()});
				} else {
					writer.writeNext(new String[] {ent.getKey(), ""});
				}
			}
		} finally {
			writer.close();
		}
	}
	
	/**
	 * レコードを書き出す
	 * 
	 * @param destination 書き出し場所
	 * @param dataEntry 種類
	 * @param defs 行定義
	 * @return バイト数
	 * @throws IOException
	 */
	public static long writeRecords(LegacyBackupDestination destination, String dataEntry,
			ColumnDefinitions defs) throws IOException {
		return writeRecords(destination, dataEntry, defs, ColumnProcessor.Default.instance);
	}
	
	/**
	 * レコードを書き出す
	 * 
	 * @param destination 書き出し場所
	 * @param dataEntry 種類
	 * @param defs 行定義
	 * @param processor 値取得処理
	 * @return バイト数
	 * @throws IOException
	 */
	public static long writeRecords(LegacyBackupDestination destination, String dataEntry,
			ColumnDefinitions defs, ColumnProcessor processor) throws IOException {
		// An empty result returns 0 before openStreamFor is called, so no entry, not even a header
		// row, is created for that table.
		if (defs.getCount() == 0) {
			return 0;
		}
		final ColumnDefinition[] defList = defs.getDefinitions();
		// Cursor indices and header names are looked up once per call rather than per row;
		// indices[i] is the cursor column for defList[i].
		final int[] indices = new int[defList.length];
		final String[] headers = new String[defList.length];
		for (int i = 0; i < defList.length; i++) {
			indices[i] = defs.getColumnIndex(defList[i].name); 
			headers[i] = defList[i].getHeaderName();
		}
		LegacyBackupDestination.LegacyDestinationStream ost = destination.openStreamFor(dataEntry);
		CSVWriter writer = createWriterFor(ost);
		try {
			writer.writeNext(headers);
			// Computed once per call; only the entry named for settings_system applies the row
			// filter below.
			final boolean isSettingsSystem =
				(dataEntry.equals(AppUtil.toAppDataEntry("settings_system")));
			// One buffer is reused across rows, and every element is overwritten for each row
			// before writeNext.
			final String[] values = new String[defList.length];
			while (defs.moveToNext()) {
				for (int col = 0; col < defList.length; col++) {
					values[col] = processor.toStringValue(defs, defList[col], indices[col]);
				}
				if (isSettingsSystem) {
					if (!AppUtil.isNotNull(values[1])) {
						// 2列目が空のシステム設定は書き出さない
						continue;
					}
				}
				writer.writeNext(values);
			}
		} finally {
			writer.close();
		}
		// Read after writer.close(), which flushes the buffered writer into ost, so the count
		// includes every written row.
		return ost.getStoredSize();
	}
	
	/**
	 * レコードを読み込む
	 * 
	 * @param in 読み込み元
	 * @param db 書き出し先
	 * @param backupId バックアップID
	 * @param storeTable 書き出し先テーブル
	 * @param defs 行定義
	 * @return 読み込みレコード数
	 * @throws IOException
	 */
	public static int readRecords(InputStream in, SQLiteDatabase db, Long backupId,
			String storeTable, ColumnDefinition[] defs) throws IOException {
		return readRecords(in, db, backupId, storeTable, defs, true, null);
	}
	
	/**
	 * レコードを読み込む
	 * 
	 * @param in 読み込み元
	 * @param db 書き出し先
	 * @param backupId バックアップID
	 * @param storeTable 書き出し先テーブル
	 * @param defs 行定義
	 * @param fitToDefs CSVヘッダ行がdefsと一致している必要があるか
	 * @param fixedCvs 固定値指定(null指定可)
	 * @return 読み込みレコード数
	 * @throws IOException
	 */
	public static int readRecords(InputStream in, SQLiteDatabase db, Long backupId,
			String storeTable, ColumnDefinition[] defs, boolean fitToDefs, ContentValues fixedCvs)
					throws IOException {
		CSVReader reader = createReaderFor(in);
		try {
			final String[] headers = reader.readNext();
			// In strict mode the header must list exactly as many columns as defs, and each must
			// match a definition by header name. Otherwise nothing is inserted and an IOException
			// is thrown.
			if (fitToDefs && headers.length != defs.length) {
				throw new IOException("columns missmatch.");
			}
			
			// ヘッダ行と定義マッピング
			final int[] mappings = new int[headers.length];
			// mappings[i] is the index in defs whose header name equals headers[i], or -1 when
			// none does. For example, headers {b, a} against defs {a, b} give {1, 0}. The lookup
			// is linear and the first match wins.
			for (int i = 0; i < headers.length; i++) {
				mappings[i] = -1;
				for (int j = 0; j < defs.length; j++) {
					if (headers[i].equals(defs[j].getHeaderName())) {
						mappings[i] = j;
						break;
					}
				}
				if (fitToDefs && mappings[i] == -1) {
					throw new IOException("columns missmatch.");
				}
			}
			int count = 0;
			ContentValues cvs = new ContentValues();
			for (;;) {
				String[] row = reader.readNext();
				if (row == null) {
					break;
				}
				cvs.clear();
				for (int i = 0; i < headers.length; i++) {
					// Outside strict mode, CSV columns that have no definition are dropped.
					if (!fitToDefs && mappings[i] == -1) {
						continue;
					}
					
					// Empty cells become SQL NULL whatever the column type, matching how
					// ColumnProcessor.Default writes a null value.
					if (TextUtils.isEmpty(row[i])) {
						cvs.putNull(headers[i]);
						continue;
					}
					// The CSV header text is used as the ContentValues key, so header names must
					// equal the table's column names; the definition only decides how the text is
					// parsed. A malformed number throws NumberFormatException.
					switch (defs[mappings[i]].type) {
					case Integer:
						cvs.put(headers[i], Integer.parseInt(row[i]));
						break;
					case Long:
						cvs.put(headers[i], Long.parseLong(row[i]));
						break;
					case Double:
						cvs.put(headers[i], Double.parseDouble(row[i]));
						break;
					case Text:
						cvs.put(headers[i], row[i]);
						break;
					case Blob:
						cvs.put(headers[i], Base64.decode(row[i]));
						break;
					default:
						throw new Error();
					}
				}
				// Put after the CSV values, so a non-null backupId replaces any backup id column
				// read from the file.
				if (backupId != null) {
					cvs.put(AbstractBackupColumns.BACKUP_ID.name, backupId);
				}
				// Applied last, so the fixed values override both the CSV values and backupId.
				if (fixedCvs != null) {
					cvs.putAll(fixedCvs);
				}
				
				// insertOrThrow ends the loop at the first failing row; rows inserted before it
				// remain unless the caller wraps the call in a transaction.
				db.insertOrThrow(storeTable, null, cvs);
				count++;
			}
			return count;
		} finally {
			reader.close();
		}
	}
	
	/**
	 * 書き出しストリームを作成する
	 * 
	 * @param bout 書き出し先
	 * @return 書き出しストリーム
	 * @throws IOException
	 */
	public static CSVWriter createWriterFor(OutputStream bout) throws IOException {
		// displayName of the utf-8 charset is its canonical name UTF-8, so the three raw bytes of
		// the UTF-8 byte order mark are written before any text.
		if ("UTF-8".equals(CHARSET.displayName())) {
			bout.write(0xef);
			bout.write(0xbb);
			bout.write(0xbf);
		}
		BufferedWriter w = new BufferedWriter(
				new OutputStreamWriter(bout, CHARSET), 2024);
		// Uses a comma separator and a double quote as both the quote and the escape, so a quote
		// inside a value is written doubled. Lines end with a bare newline.
		return new CSVWriter(w, ',', '"', '"', "\n");
	}
	
	/**
	 * 読み込みストリームを作成する
	 * 
	 * @param in 読み込み元
	 * @return 読み込みストリーム
	 * @throws IOException
	 */
	public static CSVReader createReaderFor(InputStream in) throws IOException {
		Reader r = new BufferedReader(
				new InputStreamReader(in, CHARSET), 2024);
		if ("UTF-8".equals(CHARSET.displayName())) {
			final char[] buf = new char[3];
			// mark(1) allows one character to be read and then undone. A first character other
			// than U+FEFF is pushed back, so a file without a BOM is parsed from its first byte.
			r.mark(1);
			if (r.read(buf, 0, 1) != 1 || buf[0] != 0xfeff) {
				// BOMでなければ読み込み位置を戻す
				r.reset();
			}
		}
		// Sets no escape character, skips no lines, turns strict quotes off and ignores leading
		// whitespace; doubled quotes written by createWriterFor are read back as one quote.
		return new CSVReader(r, ',', '"', au.com.bytecode.opencsv.CSVParser.NULL_CHARACTER, 0, false, true);
	}
	
	protected String toEntryName(String storeTable) {
		return AppUtil.toAppDataEntry(storeTable);
	}
	
	protected String toBackupName(String dataEntry) {
		String value = AppUtil.toAppDataBackupName(dataEntry);
		// A null from AppUtil means the entry name has no backup name, and this is reported as an
		// IllegalArgumentException naming the entry.
		if (value == null) {
			throw new IllegalArgumentException("broken entry - "  + dataEntry);
		}
		return value;
	}
	
	public void deleteTemporary(SQLiteDatabase db) {
		for (String table : getPackagingTargets().keySet()) {
			try {
				// Clears every row of each target table, not only the rows of a single backup.
				db.execSQL("DELETE FROM " + table);
			} catch (SQLiteException e) {
				// 削除に失敗しても続行する
			}
		}
	}
	
	/**
	 * @return パッケージ化対象
	 */
	public abstract Map<String, PackagingTarget> getPackagingTargets();
	
	/**
	 * パッケージ化対象
	 *
	 */
	protected static class PackagingTarget {
		/** DataGroup種別 */
		public final int dataGroupType;
		/** AppDataGroup種別 */
		public final int appDataType;
		/** {@link ColumnDefinitions#getDefinitions()} */
		public final ColumnDefinition[] columns;
		/** ソート順 */
		public final String sortOrders;
		public final int[] columnNames;
		
		public PackagingTarget(int appDataType,
				ColumnDefinition[] columns) {
			// The cast selects the String overload; an untyped null would match both the String
			// and the int[] constructors and would not compile.
			this (appDataType, columns, (String) null);
		}
		
		public PackagingTarget(int appDataType,
				ColumnDefinition[] columns, String sortOrders) {
			this.appDataType = appDataType;
			this.columns = columns;
			this.sortOrders = sortOrders;
			this.columnNames = null;
			// Each constructor without an explicit group type sets dataGroupType to 2.
			this.dataGroupType = 2;
		}
		
		public PackagingTarget(int appDataType,
				ColumnDefinition[] columns, int[] columnNames) {
			this.appDataType = appDataType;
			this.columns = columns;
			this.sortOrders = null;
			this.columnNames = columnNames;
			this.dataGroupType = 2;
		}
		
		public PackagingTarget(int dataGroupType, int appDataType,
				ColumnDefinition[] columns, int[] columnNames) {
			this.appDataType = appDataType;
			this.columns = columns;
			this.sortOrders = null;
			this.columnNames = columnNames;
			this.dataGroupType = dataGroupType;
		}
	}
	
	/**
	 * 値取得処理
	 *
	 */
	public static interface ColumnProcessor {
		/**
		 * CSV出力用の文字列化処理
		 * @param cursor 検索カーソル
		 * @param column 処理しようとしている列定義
		 * @param columnIndex columnに対応するcursorの列index(ColumnDefinitions#getColumnIndex(String))
		 * @return 変換後の値
		 */
		String toStringValue(ColumnDefinitions cursor, ColumnDefinition column, int columnIndex);
		
		/**
		 * 標準の値取得処理
		 *
		 */
		public class Default implements ColumnProcessor {
			/**
			 * Shared stateless instance used by the four-argument writeRecords overload.
			 */
			public static final Default instance = new Default();
			
			@Override
			public String toStringValue(ColumnDefinitions cursor, ColumnDefinition column, int columnIndex) {
				// Checked before the type switch, so a NULL in any column type yields an empty
				// string, never the text null.
				if (cursor.isNull(columnIndex)) {
					return "";
				}
				switch (column.type) {
				case Integer:
					return String.valueOf(cursor.getInt(columnIndex));
				case Long:
					return String.valueOf(cursor.getLong(columnIndex));
				case Double:
					return String.valueOf(cursor.getDouble(columnIndex));
				case Text:
					return cursor.getString(columnIndex);
				case Blob:
					// Blobs are written as Base64 text, which readRecords decodes with
					// Base64.decode.
					return Base64.encodeBytes(cursor.getBlob(columnIndex));
				default:
					throw new Error();
				}
			}
		}
	}
}
