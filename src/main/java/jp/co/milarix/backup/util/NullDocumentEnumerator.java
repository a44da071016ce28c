/*
 * A DocumentEnumerator that reports no documents: the cursors have columns but no rows, the list
 * is empty, the count and size come from a new CountAndSize, and writing does nothing.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Collection;

public class NullDocumentEnumerator extends DocumentEnumerator {

	@Override
	public Cursor getDocumentsFull(Context context, String volumeName,
			String[] rootPaths) {
		// Has a single "_data" column and no rows; rootPaths is ignored.
		return new MatrixCursor(new String[] {
				"_data",
		});
	}
	@Override
	public Cursor getDocumentsFull(Context context, String volumeName,
			Collection<String> documentIds) {
		// documentIds is ignored; the call delegates to the empty path-based cursor.
		return getDocumentsFull(context, volumeName, (String[])null);
	}
	@Override
	public void writeDocumentData(Context context, String volumeName) {
	}
	@Override
	public Cursor extractDocumentContent(Context context, String volumeName, String[] projection) {
		// Columns follow the caller's projection, so callers can still look up column indexes.
		return new MatrixCursor(projection);
	}
	@Override
	public ArrayList<DocumentInfo> createDocumentInfoList(Context context, int selectedFlag) {
		return new ArrayList<DocumentInfo>();
	}
	@Override
	public BackupSizeCalculator.CountAndSize getDocumentCountAndSize(Context context, String volumeName) {
		return new BackupSizeCalculator.CountAndSize();
	}
	
}
