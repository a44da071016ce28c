/*
 * Queries the media store's Files table for rows whose MIME type is in the document type list,
 * using one query builder shared by every public method. The results are returned as the raw
 * cursor, summed into a count and total size, filtered by folder into a one-column MatrixCursor,
 * or turned into DocumentInfo objects. writeDocumentData appends those objects to
 * LocalMediaHelper's list. Cursors opened here are closed in finally blocks, except the one
 * extractDocumentContent hands to its caller.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Finds documents through the media store's file table (API 11 and up): the rows of a volume
 * whose MIME type is one of the document types. DocumentEnumerator.create loads it by name.
 */
public class DocumentEnumerator11 extends DocumentEnumerator {

	public DocumentEnumerator11() {
	}

	/** The document MIME types known on this device; an extension with no known type is left out. */
	private String[] mimeTypes() {
		ArrayList<String> types = new ArrayList<String>();
		for (String type : getTargetMimeTypes()) {
			// Extensions with no known type give null and repeated types appear once, so the IN
			// list has one placeholder per distinct type.
			if (type != null && !types.contains(type)) {
				types.add(type);
			}
		}
		return types.toArray(new String[types.size()]);
	}

	private Cursor queryDocuments(Context context, String volumeName, String[] projection) {
		String[] types = mimeTypes();
		StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE).append(" IN (");
		for (int i = 0; i < types.length; i++) {
			// The query uses one ? per type with the types as arguments; three types give
			// "mime_type IN (?,?,?)". Results are ordered by file path.
			selection.append(i == 0 ? "?" : ",?");
		}
		selection.append(")");
		return context.getContentResolver().query(MediaStore.Files.getContentUri(volumeName),
				projection, selection.toString(), types, MediaStore.Files.FileColumns.DATA);
	}

	@Override
	public Cursor extractDocumentContent(Context context, String volumeName, String[] targetColumns) {
		return queryDocuments(context, volumeName, targetColumns);
	}

	@Override
	public BackupSizeCalculator.CountAndSize getDocumentCountAndSize(Context context, String volumeName) {
		BackupSizeCalculator.CountAndSize ret = new BackupSizeCalculator.CountAndSize();
		Cursor c = queryDocuments(context, volumeName, new String[] { MediaStore.Files.FileColumns.SIZE });
		// A null cursor gives a count and size of zero rather than an error.
		if (c == null) {
			return ret;
		}
		try {
			while (c.moveToNext()) {
				ret.count++;
				ret.size += c.getLong(0);
			}
		} finally {
			c.close();
		}
		return ret;
	}

	@Override
	public Cursor getDocumentsFull(Context context, String volumeName, String[] rootPaths) {
		// A null array stays null, which keeps every document.
		return getDocumentsFull(context, volumeName, rootPaths == null ? null : Arrays.asList(rootPaths));
	}

	/**
	 * The paths of the volume's documents that lie under one of the root paths (all of them when
	 * no roots are given), in one DATA column.
	 */
	@Override
	public Cursor getDocumentsFull(Context context, String volumeName, Collection<String> rootPaths) {
		MatrixCursor ret = new MatrixCursor(new String[] { MediaStore.Files.FileColumns.DATA });
		Cursor c = queryDocuments(context, volumeName, new String[] { MediaStore.Files.FileColumns.DATA });
		if (c == null) {
			return ret;
		}
		try {
			while (c.moveToNext()) {
				String path = c.getString(0);
				if (path != null && isUnder(path, rootPaths)) {
					ret.addRow(new Object[] { path });
				}
			}
		} finally {
			c.close();
		}
		return ret;
	}

	private static boolean isUnder(String path, Collection<String> rootPaths) {
		if (rootPaths == null) {
			return true;
		}
		for (String root : rootPaths) {
			// A slash is added to the root before matching, so /sdcard/Doc does not match
			// /sdcard/Documents/a.pdf. A null root never matches, and an empty collection keeps
			// nothing.
			if (root != null && path.startsWith(root.endsWith("/") ? root : root + "/")) {
				return true;
			}
		}
		return false;
	}

	/** Registers the volume's documents in LocalMediaHelper's document list. */
	@Override
	public void writeDocumentData(Context context, String volumeName) {
		// Entries are appended to the shared list with selection flag 1, and the list is not
		// cleared first.
		LocalMediaHelper.getDocuments().addAll(createDocumentInfoList(context, 1));
	}

	@Override
	public ArrayList<DocumentInfo> createDocumentInfoList(Context context, int selectedFlag) {
		ArrayList<DocumentInfo> ret = new ArrayList<DocumentInfo>();
		// This reads the "external" volume, and the column indexes 0 to 4 below follow this
		// projection order.
		Cursor c = queryDocuments(context, "external", new String[] {
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.DATE_MODIFIED });
		if (c == null) {
			return ret;
		}
		try {
			while (c.moveToNext()) {
				// Rows without a path are skipped, since the File, the title and the parent folder
				// all come from it.
				String path = c.getString(1);
				if (path == null) {
					continue;
				}
				File file = new File(path);
				DocumentInfo info = new DocumentInfo();
				info.setKind(c.getInt(0));
				info.setStatus(selectedFlag);
				info.setPath(path);
				info.setName(c.getString(2));
				info.setMimeType(c.getString(3));
				info.setTitle(getTitle(file));
				// DATE_MODIFIED is in seconds, so multiplying by 1000 gives milliseconds; 60
				// becomes 60000.
				info.setLastModified(c.getLong(4) * 1000L);
				info.setParentPath(file.getParent());
				ret.add(info);
			}
		} finally {
			c.close();
		}
		return ret;
	}
}
