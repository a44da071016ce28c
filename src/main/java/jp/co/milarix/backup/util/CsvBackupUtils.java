/*
 * Moves table data between SQLite and UTF-8 CSV entries of a backup archive. writeTable and
 * writeMetadata write a header of column names, then one text row per record, with
 * ColumnValueReader turning each cell into text. restoreTable and insertCsvRows read such an entry
 * back, match its header to the ColumnSpec list and insert typed rows; readMetadata rebuilds
 * BackupMetadata from key/value rows. An empty cell stands for NULL in both directions. Both sides
 * go through createCsvWriter and createCsvReader so the byte order mark and quoting agree.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Map;

import lib.text.csv.io.TableReader;
import lib.text.csv.io.TableWriter;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.process.media.columns.ColumnSet;
import jp.co.milarix.common.BlobEncoder;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.MappedCursor;

import net.lingala.zip4j.exception.ZipException;

public abstract class CsvBackupUtils {

	public final static Charset UTF8 = Charset.forName("utf-8");

	/**
	 * Each metadata entry is one key/value row under a header, and null values become empty cells.
	 */
	protected static void writeMetadata(ArchiveWriter2 archive, BackupMetadata metadata) throws IOException {
		TableWriter csv = createCsvWriter(archive.openEntry("data/metadata.csv"));
		try {
			csv.writeRow(new String[] {"key", "value"});
			for (Map.Entry<String, Object> entry : metadata.toContentValues().valueSet()) {
				if (entry.getValue() != null) {
					csv.writeRow(new String[] {entry.getKey(), entry.getValue().toString()});
				} else {
					csv.writeRow(new String[] {entry.getKey(), ""});
				}
			}
		} finally {
			// Closing flushes the buffered writer into the archive entry, so it runs even when a
			// row fails.
			csv.close();
		}
	}
	
	public BackupMetadata loadMetadata(ZipArchiveAccess za) throws IOException, ZipException {
		return readMetadata(za);
	}

	public static BackupMetadata readMetadata(ZipArchiveAccess za) throws IOException, ZipException {
		// An archive without a metadata entry yields null rather than an exception.
		LocalZipSource.ZipEntryStream stream = za.getLocalSource("data/metadata.csv");
		if (stream != null) {
			TableReader reader = null;
			try {
				reader = createCsvReader(stream);
				// The first read drops the key/value header, and a key repeated later overwrites
				// its earlier value.
				reader.readRow();
				ContentValues values = new ContentValues();
				String[] entry;
				while ((entry = reader.readRow()) != null) {
					values.put(entry[0], entry[1]);
				}
				return BackupMetadata.fromContentValues(values);
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		} else {
			return null;
		}
	}
	
	public static long writeTable(
			ArchiveWriter2 archive, String path, MappedCursor cursor) throws IOException {
		return writeTable(archive, path, cursor, ColumnValueReader.CursorValueReader.INSTANCE);
	}

	public static long writeTable(
			ArchiveWriter2 archive, String path, 
			MappedCursor cursor, ColumnValueReader valueReader) throws IOException {
		// An empty cursor creates no entry at all, which restoreTable later answers with 0 rows.
		if (cursor.getCount() == 0) {
			return 0;
		}

		ColumnSpec[] columns = cursor.getColumns();
		int[] srcIndexies = new int[columns.length];
		String[] valueKeys = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			srcIndexies[i] = cursor.getColumnIndex(columns[i].name);
			valueKeys[i] = columns[i].getName();
		}

		ArchiveWriter2.ArchiveEntry e = null;
		TableWriter csv = createCsvWriter(e = archive.openEntry(path));
		try {
			csv.writeRow(valueKeys);

			String[] values = new String[columns.length];

			// Setting.systemの特殊処理用
			boolean isSystemSettings = path.equals(BackupUtils.getCsvPath("settings_system"));
			while (cursor.moveToNext()) {
				for (int i = 0; i < columns.length; i++) {
					values[i] = valueReader.readValue(cursor, columns[i], srcIndexies[i]);
				}
				if (isSystemSettings) {
					// 値がないものは保存しない
					if (!BackupUtils.isNotEmpty(values[1])) {
						continue;
					}
				}
				csv.writeRow(values);
			}
		} finally {
			csv.close();
		}

		// The count is read after close, so text still buffered in the writer has reached the
		// entry.
		return e.getBytesWritten();
	}
	
	public static int restoreTable(
			ZipArchiveAccess za, String path, 
			SQLiteDatabase db, Long id, String table, ColumnSpec[] columns) throws IOException, ZipException {
		if (za.hasEntry(path)) {
			return insertCsvRows(
					za.getLocalSource(path), db, id, table, columns);
		} else {
			return 0;
		}
	}

	public static int insertCsvRows(
			InputStream in, SQLiteDatabase db, Long id, String table, ColumnSpec[] columns) throws IOException {
		TableReader csv = createCsvReader(in);
		try {
			String columnNames[] = csv.readRow();
			// The header must name exactly as many columns as the spec, each matching some
			// ColumnSpec name, or IOException is thrown. The order may differ: header b,a against
			// specs a,b gives the mapping 1,0.
			if (columnNames.length != columns.length) {
				throw new IOException("columns missmatch.");
			}

			int mapping[] = new int[columnNames.length];
			for (int i = 0; i < columnNames.length; i++) {
				mapping[i] = -1;
				for (int j = 0; j < columns.length; j++) {
					if (columnNames[i].equals(columns[j].getName())) {
						mapping[i] = j;
						break;
					}
				}
				if (mapping[i] == -1) {
					throw new IOException("columns missmatch.");
				}
			}

			String[] block;
			ContentValues values = new ContentValues();
			int count = 0;
			while ((block = csv.readRow()) != null) {
				values.clear();
				for (int i = 0; i < columnNames.length; i++) {
					// An empty cell becomes NULL, so an empty text value written by writeTable
					// comes back as NULL.
					if (TextUtils.isEmpty(block[i])) {
						values.putNull(columnNames[i]);
						continue;
					}

					// A cell that fails to parse throws out of the loop, and rows already inserted
					// stay unless the caller runs this inside a transaction.
					switch (columns[mapping[i]].type) {
					case Long:
						values.put(columnNames[i], Long.parseLong(block[i]));
						break;
					case Integer:
						values.put(columnNames[i], Integer.parseInt(block[i]));
						break;
					case Double:
						values.put(columnNames[i], Double.parseDouble(block[i]));
						break;
					case Text:
						values.put(columnNames[i], block[i]);
						break;
					case Blob:
						values.put(columnNames[i], BlobEncoder.decode(block[i]));
						break;
					default:
						throw new Error();
					}
				}

				// When id is given, it overrides whatever the CSV held for the ColumnSet.ID column
				// in every row.
				if (id != null) {
					values.put(ColumnSet.ID.name, id);
				}

				db.insertOrThrow(table, null, values);
				count++;
			}
			return count;
		} finally {
			csv.close();
		}
	}

	public static TableWriter createCsvWriter(OutputStream out)
			throws IOException {
		// The UTF-8 byte order mark goes ahead of any text, and createCsvReader skips it. Cells
		// are comma-separated, quoted and escaped with double quotes, and rows end with a bare
		// newline.
		if ("UTF-8".equals(UTF8.displayName())) {
			out.write(0xEF);
			out.write(0xBB);
			out.write(0xBF);
		}
		return new TableWriter(
				new BufferedWriter(new OutputStreamWriter(out, UTF8), 1012 * 2),
				',', '"', '"', "\n");
	}

	public static TableReader createCsvReader(InputStream in)
			throws IOException {
		Reader r = new BufferedReader(new InputStreamReader(in, UTF8),
				1012 * 2);
		if ("UTF-8".equals(UTF8.displayName())) {
			final char[] bom = new char[3];
			// One character is peeked under a mark. If it isn't the byte order mark, the reader is
			// reset so files without one lose nothing.
			r.mark(1);
			if (!(r.read(bom, 0, 1) == 1 && bom[0] == '\ufeff')) {
				r.reset();
			}
		}
		return new TableReader(r, ',', '"', '"', 0, false, true);
	}
	
	/**
	 * Turns one cursor cell into CSV text; writeTable accepts any implementation and defaults to
	 * CursorValueReader.
	 */
	public static interface ColumnValueReader {
		String readValue(MappedCursor cursor, ColumnSpec column, int columnIndex);
		
		static class CursorValueReader implements ColumnValueReader {
			public static final CursorValueReader INSTANCE = 
					new CursorValueReader();
			
			@Override
			public String readValue(MappedCursor cursor, ColumnSpec column, int columnIndex) {
		        final String value;
		        // NULL becomes an empty cell and blobs go through BlobEncoder, matching what
		        // insertCsvRows decodes on restore.
		        if (cursor.isNull(columnIndex)) {
		            value = "";
		        } else {
		            switch (column.type) {
		            case Long:
		                value = String.valueOf(
		                		cursor.getLong(columnIndex));
		                break;
		            case Integer:
		                value = String.valueOf(
		                		cursor.getInt(columnIndex));
		                break;
		            case Double:
		                value = String.valueOf(
		                		cursor.getDouble(columnIndex));
		                break;
		            case Text:
		                value = cursor.getString(columnIndex);
		                break;
		            case Blob:
		                value = BlobEncoder.encode(
		                		cursor.getBlob(columnIndex));
		                break;
		            default:
		                throw new Error();
		            }
		        }
		        return value;
			}
		}
	}
}
