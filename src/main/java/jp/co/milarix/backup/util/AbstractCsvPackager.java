/*
 * Converts backup tables in a SQLite database to CSV entries and back. pack first writes a
 * key/value metadata entry. Then, for each table from getPackagingTargets, it queries the rows of
 * one backup id, writes them with writeRecords and sums the stored byte sizes per app data type.
 * unpack reads each table's entry back with readRecords and inserts the rows. Both directions use
 * createWriterFor and createReaderFor, which fix the UTF-8 charset, the byte order mark and the
 * CSV quoting, so what one writes the other can parse.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.process.dataaccess.def.local.AbstractBackupColumns;
import jp.co.milarix.util.Base64;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * ベースとなるCsvパッケージャ実装。 
 */
public abstract class AbstractCsvPackager implements BackupDataPackager {
	/** CSVファイルのエンコーディング。 */
	public static final Charset CHARSET = Charset.forName("utf-8");

    /**
     * A fixed entry name, so doLoadMetadata can find the metadata without knowing any table names.
     */
    public static final String ENTRY_METADATA = "data/metadata.csv";

    @Override
    public Map<Integer, Long> pack(
                    SQLiteDatabase localDb, 
                    Long backupId, 
                    BackupDestination destination, 
                    BackupMetadata metadata) 
                    throws IOException {

        storeMetadata(destination, metadata);
        
        HashMap<Integer, Long> storedSizes = new HashMap<Integer, Long>();
        
        final Map<String, PackagingTarget> targets = getPackagingTargets();
        for (final String backupName : targets.keySet()) {
        	final PackagingTarget target = targets.get(backupName);
            // Selects only rows whose backup id column matches, ordered by the target's
            // sortOrders; a null order leaves the ordering to SQLite.
            final Cursor cursor = localDb.query(
                    backupName, 
                    null, 
                    AbstractBackupColumns.BACKUP_ID.name + " = ?", 
                    new String[] { backupId.toString() }, 
                    null, 
                    null, 
                    target.sortOrders);
            
            try {
                // Wraps the cursor so writeRecords sees the target's column list rather than every
                // column the query returned.
                ColumnDefinitions cd = new ColumnDefinitions(cursor) {
                    @Override
                    public ColumnDefinition[] getDefinitions() {
                        return target.columns;
                    }
                };
                long stored = 
                        writeRecords(destination, toEntryName(backupName), cd);
                
                // Several tables may share an app data type, and their sizes add up: tables of 100
                // and 40 bytes with type 3 give 3 -> 140.
                Long total = storedSizes.get(target.appDataType);
                total = total == null ? stored : total + stored;
                storedSizes.put(target.appDataType, total);
            }
            finally {
                // Closed in finally, so a failed write does not leave the cursor open.
                cursor.close();
            }
        }
        
        return storedSizes;
    }
    
    @Override
    public void unpack(SQLiteDatabase localDb, Long backupId, RestoreSource restoreSource) throws IOException {
    	final Map<String, PackagingTarget> targetMap = getPackagingTargets();
    	for (String backupName : targetMap.keySet()) {
    		Log.i(getClass().getSimpleName(), String.format("UNPACKING... %s", backupName));
    		// Uses the strict overload, so an entry whose headers differ from the target columns
    		// fails the whole unpack with an IOException. A missing entry is skipped.
    		readRecords(restoreSource, toEntryName(backupName), localDb, backupId, backupName, targetMap.get(backupName).columns);
    	}
    }

    /**
     * Writes a header row, then one key/value row per metadata entry. A null value becomes an
     * empty field, so it reads back as an empty string, not null.
     */
    protected void storeMetadata(BackupDestination destination, BackupMetadata metadata) throws IOException {
        final OutputStream os = destination.openStreamFor(ENTRY_METADATA);
        final CSVWriter writer = createWriterFor(os);
        try {
            writer.writeNext(new String[] { "key", "value" });
            final ContentValues values = metadata.toContentValues();
            for (Map.Entry<String, Object> e : values.valueSet()) {
                if (e.getValue() != null)
                    writer.writeNext(new String[] { e.getKey(), e.getValue().toString() });
                else
                    writer.writeNext(new String[] { e.getKey(), "" });
            }
        }
        finally {
            writer.close();
        }
    }
    
    @Override
    public BackupMetadata loadMetadata(RestoreSource restoreSource) throws IOException {
    	return AbstractCsvPackager.doLoadMetadata(restoreSource);
    }
    	
	/**
	 * Returns null when the source gives no metadata stream. Every value is put back as a String,
	 * whatever type it was stored as, and each data row must have at least two fields.
	 */
	public static BackupMetadata doLoadMetadata(RestoreSource restoreSource) throws IOException {
        final InputStream is = restoreSource.openStreamFor(ENTRY_METADATA);
        if (is != null) {
            final CSVReader reader = createReaderFor(is);
            try {
                reader.readNext(); // skip header
                final ContentValues values = new ContentValues();
                for (String[] r; (r = reader.readNext()) != null;) {
                    values.put(r[0], r[1]);
                }
                return BackupMetadata.fromContentValues(values);
            }
            finally {
                reader.close();
            }
        }
        else {
            return null;
        }
    }
    
    /**
     * Cursorから読み込んだ値を文字列に変換するインターフェース。
     * primitiveな値を扱う場合は {@link Default} を使用する。
     */
    public interface ColumnProcessor {
        /**
         * Cursorから抽出した値を、文字列に変換するコールバック。
         * @param cursor データ取り出し元のカーソル
         * @param column カラム定義
         * @param index カーソルのカラムインデックス
         * @return 変換した結果の文字列
         */
        public String toStringValue(
                        ColumnDefinitions cursor, ColumnDefinition column, int index);
        
        /**
         * NULL becomes an empty field, numbers use String.valueOf and blobs become Base64 text;
         * readRecords reverses exactly these forms.
         */
        static class Default implements ColumnProcessor {
            public static final Default instance = new Default();

            public String toStringValue(
                           ColumnDefinitions cursor, ColumnDefinition column, int index) {
                if (cursor.isNull(index)) {
                    return "";
                }        
                
                switch (column.type) {
                case Integer:
                    return String.valueOf(cursor.getInt(index));

                case Long:
                    return String.valueOf(cursor.getLong(index));
                    
                case Text:
                    return cursor.getString(index);
                    
                case Double:
                    return String.valueOf(cursor.getDouble(index));
                
                case Blob:
                    return Base64.encodeBytes(cursor.getBlob(index));
                    
                default:
                    // Reached only for a column type not listed here.
                    throw new Error();
                }
            }
        }
    }
    
    /**
     * Describes how one backup table is exported: its app data type (the key for summing stored
     * sizes), its columns and an optional ORDER BY clause. The constructors without a group type
     * set dataGroupType to 2.
     */
    public static class PackagingTarget {
    	public final int appDataType;
    	public final ColumnDefinition[] columns;
    	public final String sortOrders;
    	public final int[] columnNames;
    	public final int dataGroupType;
    	public PackagingTarget(int aApoDataType, ColumnDefinition[] aColumns) {
    		this(aApoDataType, aColumns, (String)null);
    	}
    	public PackagingTarget(int aApoDataType, ColumnDefinition[] aColumns, String aSortOrders) {
    		appDataType = aApoDataType;
    		columns = aColumns;
    		sortOrders = aSortOrders;
    		this.columnNames = null;
    		dataGroupType = 2;
    	}
    	public PackagingTarget(int aApoDataType, ColumnDefinition[] aColumns, int[] aColumnNames) {
    		appDataType = aApoDataType;
    		columns = aColumns;
    		sortOrders = null;
    		this.columnNames = aColumnNames;
    		dataGroupType = 2;
    	}
    	public PackagingTarget(int aDataGroupType, int aApoDataType, ColumnDefinition[] aColumns, int[] aColumnNames) {
    		appDataType = aApoDataType;
    		columns = aColumns;
    		sortOrders = null;
    		columnNames = aColumnNames;
    		dataGroupType = aDataGroupType;
    	}
    }
    /**
     * Keyed by backup table name, and called anew by pack, unpack and deleteTemporary.
     */
    public abstract Map<String, PackagingTarget> getPackagingTargets();
    
	/**
	 * 読み込み先（zipファイル等）から、１エントリずつCSVとしてストリームを展開し、
	 * データベースへの書き込みを行う。
	 * @param restoreSource 読み込み元
     * @param entryName エントリ名
     * @param localDb SQLiteDatabase インスタンス
     * @param backupId バックアップID
     * @param backupName バックアップテーブル名
     * @param columns カラム一覧
     * @return 書き込んだレコードの件数
     * @throws IOException
	 */
    public static int readRecords(
            RestoreSource restoreSource, 
            String entryName, 
            SQLiteDatabase localDb, 
            Long backupId, 
            String backupName,
            ColumnDefinition[] columns)
            throws IOException {
    	// A missing entry restores nothing and counts as zero rows. writeRecords writes no entry
    	// for an empty table, so this is the usual result for one.
    	return restoreSource.exists(entryName) ?
    			readRecords(restoreSource.openStreamFor(entryName), localDb, backupId, backupName, columns) :
    				0;	
    }
    
	public static int readRecords(
	           InputStream is, 
	           SQLiteDatabase localDb, 
	           Long backupId, 
	           String backupName,
	           ColumnDefinition[] columns)
	           throws IOException {

		// Strict header matching with no overriding values.
		return readRecords(is, localDb, backupId, backupName, columns, true, null);
	}
    
	/**
	 * With failIfMissmatch false, header fields that match no column are ignored and the header
	 * count may differ. Each row is inserted as soon as it is parsed, so on a failure the earlier
	 * rows are already in the table unless the caller rolls back a transaction.
	 */
	public static int readRecords(
			InputStream is, 
			SQLiteDatabase localDb, 
			Long backupId, 
			String backupName,
			ColumnDefinition[] columns,
			boolean failIfMissmatch,
			ContentValues cvOverwrittenValues)
			throws IOException {
		
		final CSVReader reader = createReaderFor(is);
        try {
        	final String[] readHeaders = reader.readNext();
        	
        	// ヘッダカラム数がバックアップカラム数と一致しない場合はエラー
        	if (failIfMissmatch && readHeaders.length != columns.length)
        		throw new IOException("columns missmatch.");
        	
        	// Maps each CSV field to its column definition, so the field order need not match the
        	// definitions: headers [b, a] against columns [a, b] give positions [1, 0].
        	final int[] positions = new int[readHeaders.length];
        	for (int hi = 0; hi < readHeaders.length; hi++) {
        		// バックアップカラムの各位置から、マッチするcolumn位置を特定する
        		positions[hi] = -1;
        		for(int i = 0; i < columns.length; i++) {
        			if (readHeaders[hi].equals(columns[i].getHeaderName())) {
        				positions[hi] = i;
        				break;
        			}
        		}
        		// failIfMissmatchがfalseの場合、backupNameに存在しないカラムはスキップする
        		if (failIfMissmatch && positions[hi] == -1)
        			throw new IOException("columns missmatch.");
        	}
        	
        	// 実レコード書き込み開始
        	int len = 0;
        	final ContentValues cv = new ContentValues();
            for (String[] r; (r = reader.readNext()) != null;) {
            	// One ContentValues is reused, and clearing it keeps the previous row's fields out
            	// of this insert.
            	cv.clear();
            	for (int i = 0; i < readHeaders.length; i++) {
            		
            		// 対応するカラムが存在しない場合はスキップする
            		if (!failIfMissmatch && positions[i] == -1)
            			continue;
            		
            		// An empty field becomes NULL, which undoes the empty field written for NULL;
            		// an empty text value therefore also comes back as NULL.
            		if (TextUtils.isEmpty(r[i])) {
            			cv.putNull(readHeaders[i]);
            		} else {
            			// The type comes from the matched column definition, but the key is the
            			// CSV header name, so each header must equal a column name of the table.
            			switch (columns[positions[i]].type) {
            			case Integer:
            				cv.put(readHeaders[i], Integer.parseInt(r[i]));
            				break;
            				
            			case Long:
            				cv.put(readHeaders[i], Long.parseLong(r[i]));
            				break;
            				
            			case Text:
            				cv.put(readHeaders[i], r[i]);
            				break;
            				
            			case Double:
            				cv.put(readHeaders[i], Double.parseDouble(r[i]));
            				break;
            				
            			case Blob:
            				cv.put(readHeaders[i], Base64.decode(r[i]));
            				break;
            				
            			default:
            				throw new Error();
            			}
            		}
            	}

            	// Put after the parsed fields, so the given id replaces any backup id read from
            	// the CSV. The override values are applied after that, so they win over both.
            	if (backupId != null)
            		cv.put(AbstractBackupColumns.BACKUP_ID.name, backupId);
            	
            	//	上書きする値が指定されていれば適用する
        		if (cvOverwrittenValues != null)
        			cv.putAll(cvOverwrittenValues);

            	localDb.insertOrThrow(backupName, null, cv);
            	
                // Counts only rows that were inserted, since insertOrThrow throws on a failed
                // insert.
                len++;
            }
            
            return len;
        }
        finally {
            reader.close();
        }   	
	}
    
    public static long writeRecords(
            BackupDestination destination, 
            String entryName, 
            ColumnDefinitions records)
                throws IOException {

        return writeRecords(destination, entryName, records, ColumnProcessor.Default.instance);
    }

    public static CSVWriter createWriterFor(OutputStream os) throws IOException {
    	// CHARSET is always UTF-8, so every entry starts with the UTF-8 byte order mark, written
    	// as raw bytes before the character writer wraps the stream.
    	if ("UTF-8".equals(CHARSET.displayName())) {
    		os.write(0xEF);
    		os.write(0xBB);
    		os.write(0xBF);
    	}
        // Uses a comma separator, double-quote quoting with quotes escaped by doubling, and \n
        // line ends.
        return new CSVWriter(new BufferedWriter(new OutputStreamWriter(os, CHARSET), 2024), ',', '"', '"', "\n");
    }
    
    /**
     * Returns a reader for the form createWriterFor writes. It skips no lines, does not require
     * strict quotes and ignores whitespace before fields.
     */
    public static CSVReader createReaderFor(InputStream is) throws IOException {
        final BufferedReader r = new BufferedReader(new InputStreamReader(is, CHARSET), 2024);
        // Reads one char and resets unless it is U+FEFF, so a leading byte order mark is dropped
        // and a file without one is read from its start.
        if ("UTF-8".equals(CHARSET.displayName())) {
        	final char seq[] = new char[3];
        	r.mark(1);
        	if (r.read(seq, 0, 1) == 1) {
        		if (seq[0] != ((char)0xFEFF)) {
        			r.reset();
        		}
        	} else
        		r.reset();
        }
        // Doubled quotes read back as one: opencsv does that itself when it has no escape character.
        return new CSVReader(r, ',', '"', au.com.bytecode.opencsv.CSVParser.NULL_CHARACTER, 0, false, true);
    }
    
    public static long writeRecords(
            BackupDestination destination, 
            String entryName, 
            ColumnDefinitions records, 
            ColumnProcessor converter)
                throws IOException { 

    	// An empty result writes no entry at all, not even a header, and reports size 0.
    	if (records.getCount() == 0)
    		return 0;
    	
        final ColumnDefinition[] columns = records.getDefinitions();
        final int[] columnPositions = new int[columns.length];
        
        final String[] header = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Looks up each column's cursor index by name once, before the row loop.
            columnPositions[i] = records.getColumnIndex(columns[i].name);
            header[i] = columns[i].getHeaderName();
        }
        final BackupDestination.DestinationStream stream = destination.openStreamFor(entryName);
        final CSVWriter writer = createWriterFor(stream);
        try {
            writer.writeNext(header);
            
            // Rows of the system settings entry are written only when AppUtil.isNotNull accepts
            // their second value, so this entry needs at least two columns.
            final String sysAppDataEntry = AppUtil.toAppDataEntry("settings_system");
            final boolean isSystemConfig = entryName.equals(sysAppDataEntry);
            // One array is reused for every row; each writeNext call writes it out before it is
            // filled again.
            final String[] values = new String[columns.length];
            while (records.moveToNext()) {
                for (int i = 0; i < columns.length; i++) {
                    final int index = columnPositions[i];
                    values[i] = converter.toStringValue(records, columns[i], index);
                }
                
                if (isSystemConfig) {
                	// システム設定のCSVでは、2列目が空のレコードは出力しない
                	if (AppUtil.isNotNull(values[1])) {
                    	writer.writeNext(values);
                	}
                } else {
                	writer.writeNext(values);
                }
            }
        }
        finally {
            writer.close();
        }
        
        // Read after close, so the writer has flushed everything into the stream before its size
        // is taken.
        return stream.getStoredSize();
    }   

	protected String toEntryName(String backupName) {
		return AppUtil.toAppDataEntry(backupName);
	}

	/**
	 * Throws for an entry name that AppUtil cannot map to a backup table, instead of returning
	 * null.
	 */
	protected String toBackupName(String entryName) {
		final String backupName = AppUtil.toAppDataBackupName(entryName);
		if(backupName == null) throw new IllegalArgumentException("broken entry - " + entryName);
		return backupName;
	}
    
    /**
     * Empties every target table. A SQLiteException on one table is ignored, so the other tables
     * are still cleared.
     */
    public void deleteTemporary(SQLiteDatabase localDb) {
        for (final String backupName : getPackagingTargets().keySet()) {
        	try {
	            localDb.execSQL("DELETE FROM " + backupName);
        	} catch (SQLiteException e) {
        		
        	}
        }
    }
}
