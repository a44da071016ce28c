package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

/**
 * Reports no documents: it returns an empty cursor with only a _data column and zero counts, and
 * writes nothing.
 */
public class NullDocumentEnumerator extends DocumentEnumerator {

	@Override
	public Cursor getDocumentsFull(Context context, String volumeName,
			String bucketId) {
		MatrixCursor cursor = new MatrixCursor(new String[] {
				"_data",
		});
		return cursor;
	}
	@Override
	public Cursor getDocumentsFull(Context context, String volumeName,
			Collection<String> documentIds) {
		// The ids are ignored, and the result is always the same kind of empty cursor.
		return getDocumentsFull(context, volumeName, (String)null);
	}
	@Override
	public void writeDocumentData(Context context, SQLiteDatabase helper,
			long backupId, String volumeName, int storageType) {
	}
	@Override
	public CountSizeHelper.CountSizeDto getDocumentCountAndSize(Context context, String volumeName) {
		CountSizeHelper.CountSizeDto csDto = new CountSizeHelper.CountSizeDto();
		return csDto;
	}
	
}
