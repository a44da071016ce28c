/*
 * Writes a cursor as a UTF-8 CSV entry in an archive: a byte order mark, a header row of column
 * names, then one row per record formatted by a ValueFormatter. It returns the entry's compressed
 * size.
 */
package jp.co.milarix.backup.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import au.com.bytecode.opencsv.CSVWriter;

import jp.co.milarix.common.BlobEncoder;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.MappedCursor;

public abstract class CsvExporter {
	public static final Charset utf8Charset = Charset.forName("utf-8");

	public static long exportCursor(ArchiveWriter archive, String tableName, MappedCursor cursor) throws IOException {
		return exportCursor(archive, tableName, cursor, ValueFormatter.DefaultValueFormatter.DEFAULT);
	}

	public static long exportCursor(ArchiveWriter archive, String tableName, MappedCursor cursor, ValueFormatter formatter) throws IOException {
		// An empty cursor creates no entry at all, not even a header, and returns 0.
		if (cursor.getCount() == 0) return 0;

		ColumnSpec[] columns = cursor.getColumns();
		int[] indices = new int[columns.length];
		String[] names = new String[columns.length];
		for (int i=0;i<columns.length;i++) {
			// Column indices are looked up once here rather than once per row.
			indices[i] = cursor.getColumnIndex(columns[i].name);
			names[i] = columns[i].getName();
		}

		ArchiveWriter.ArchiveEntryStream stream = archive.openEntry(tableName);
		CSVWriter csvWriter = createCsvWriter(stream);
		try {
			csvWriter.writeNext(names);
			// For the settings_system table only, rows whose second column is empty are dropped.
			final boolean isOutputOnlyNotEmpty = tableName.equals(BackupUtils.getCsvPath("settings_system"));
			// The buffer is reused for every row, because each row is written before the next one
			// overwrites it.
			String[] tmp = new String[columns.length];
			while (cursor.moveToNext()) {
				for (int i=0;i<columns.length;i++) {
					tmp[i] = formatter.formatValue(cursor, columns[i], indices[i]);
				}
				if (!isOutputOnlyNotEmpty || BackupUtils.isNotEmpty(tmp[1])){
				  csvWriter.writeNext(tmp);
				}
			}
		} finally {
			// Closing the writer closes the entry stream too, which ends the zip entry and lets
			// its compressed size be read below.
			csvWriter.close();
		}

		return stream.getCompressedSize();
	}

	public static CSVWriter createCsvWriter(OutputStream out) throws IOException {
		// BOM出力処理
		if ("UTF-8".equals(utf8Charset.displayName())) {// 文字コードがUTF-8の場合のみ
			// These bytes go straight to the raw stream before the buffered writer wraps it, so
			// they come before any text.
			out.write(0xEF);
			out.write(0xBB);
			out.write(0xBF);
		}
		BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(out, utf8Charset),
				2024);
		// Uses a comma separator and a double quote for quoting, and escapes a quote by doubling
		// it; lines end with a newline.
		return new CSVWriter(writer, ',', '"', '"', "\n");
	}


	public interface ValueFormatter {
		String formatValue(MappedCursor cursor, ColumnSpec column, int index);

		class DefaultValueFormatter implements ValueFormatter {
			public static final DefaultValueFormatter DEFAULT = new DefaultValueFormatter();
			@Override
			public String formatValue(MappedCursor cursor, ColumnSpec column, int index) {
				// A null value becomes an empty string, so null and empty text look the same in
				// the output.
				if (cursor.isNull(index)) {
					return "";
				}
				switch (column.type) {
				case Integer:
					return String.valueOf(cursor.getInt(index));
				case Long:
					return String.valueOf(cursor.getLong(index));
				case Double:
					return String.valueOf(cursor.getDouble(index));
				case Text:
					return cursor.getString(index);
				case Blob:
					return BlobEncoder.encode(cursor.getBlob(index));
				default:
					throw new Error();
				}
			}
		}
	}
}
