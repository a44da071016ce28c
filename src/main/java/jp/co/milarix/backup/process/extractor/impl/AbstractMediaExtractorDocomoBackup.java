/*
 * Gives media extractors a shared helper that reads any column of a ColumnDefinitions cursor as a
 * string, choosing the getter from the column's declared type.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.util.Log;

import jp.co.milarix.backup.process.extractor.MediaExtractor;
import jp.co.milarix.common.BlobEncoder;
import jp.co.milarix.util.ColumnDefinitions;

public abstract class AbstractMediaExtractorDocomoBackup extends
		AbstractMediaExtractor implements MediaExtractor {
	
	private static final String TAG = "AbsMediaExtDcmBackup";
	
	/**
	 * Returns the column as text. A null cursor, SQL NULL, an unlisted type or any exception all
	 * give "" instead of throwing. Numbers use String.valueOf; blobs go through BlobEncoder.
	 */
	protected String getValue(ColumnDefinitions cursor, String columnName){
		try{
			String columnValue;
			if ( cursor == null ){
				columnValue = "";
			} else {
				int column = cursor.getColumnIndex(columnName);
				
				// Checked first so the typed getters below never see a null column.
				boolean hasValue = !cursor.isNull(column);
				if( hasValue ){
					// The type comes from getDefinitions at the same index, not from the stored
					// value; for example, a Long column holding 42 returns "42".
					switch (cursor.getDefinitions()[column].type) {
					case Integer:
						int i = cursor.getInt(column);
						columnValue = String.valueOf(i);
						break;
					case Long:
						long l = cursor.getLong(column);
						columnValue = String.valueOf(l);
						break;
					case Double:
						double d = cursor.getDouble(column);
						columnValue = String.valueOf(d);
						break;
					case Text:
						columnValue = cursor.getString(column);
						break;
					case Blob:
						byte[] blobBytes = cursor.getBlob(column);
						columnValue = BlobEncoder.encode(blobBytes);
						break;
					default:
						// Thrown only to reach the catch below, which logs it under TAG.
						throw new Exception();
					}
				} else {
					columnValue = "";
				}
			}
			return columnValue;
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return "";	
	}
}
