/*
 * Shares one private file, qr_result.png in the app's files directory, read-only through the
 * files/qr_result.png URI of the contract. getType derives the MIME type from the file extension.
 * query reports the display name and byte size in a one-row cursor in the shape OpenableColumns
 * readers expect, and openFile hands out a read-only descriptor. Every other name, every mode
 * other than "r", and every write operation throws UnsupportedOperationException. No state is kept
 * between calls, and the file is looked up afresh on each request.
 */
package jp.co.milarix.backup.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

import jp.co.milarix.backup.util.FileUtils;

public class PrivateContentProvider extends ContentProvider {

	private static final int CODE_FILES = 1;
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		// Registered under the contract URI's authority, with exactly one path segment after
		// files.
		uriMatcher.addURI(PrivateContentContract.FilesContract.filesUri.getAuthority(), "files/*", CODE_FILES);
	}
	
	public PrivateContentProvider() {
	}
	
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case CODE_FILES:
			final String filename = uri.getLastPathSegment();
			// Only this one name is served, so the extension lookup below always works on "png".
			if (!"qr_result.png".equals(filename)) throw new UnsupportedOperationException();
			
			final int lastDotIndex = filename.lastIndexOf('.');
			if(lastDotIndex == -1)return "application/octet-stream";
			
			// The text after the last dot is mapped by FileUtils, and a null result falls back to
			// application/octet-stream.
			String mimeType = FileUtils.getMimeTypeFromExtension(filename.substring(lastDotIndex + 1));
			if (mimeType == null) mimeType = "application/octet-stream";
			return mimeType;
			
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/* (非 Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		case CODE_FILES:
			final String filename = uri.getLastPathSegment();
			if (!"qr_result.png".equals(filename)) throw new UnsupportedOperationException();
			
			// Resolved under the app's files directory; if the file does not exist, length()
			// reports 0.
			final File absoluteFile = getContext().getFileStreamPath("qr_result.png");
			
			// A null projection gets both supported columns, display name first and then size.
			if (projection == null) projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
			String[] sourceMatrix = new String[projection.length];
			Object[] valueMatrix = new Object[projection.length];
			for (int columnIndex = 0; columnIndex < projection.length; columnIndex ++) {
				final String columnName = projection[columnIndex];
				if (OpenableColumns.DISPLAY_NAME.equals(columnName)) {
					sourceMatrix[columnIndex] = columnName;
					valueMatrix[columnIndex] = absoluteFile.getName();
				} else if (OpenableColumns.SIZE.equals(columnName)) {
					sourceMatrix[columnIndex] = columnName;
					valueMatrix[columnIndex] = absoluteFile.length();
				} else {
					Log.d(getClass().getSimpleName(), "unknown columnName="+columnName);
				}
			}
			// Capacity 1: exactly one row is added, even when the file is missing.
			MatrixCursor matrixCursor = new MatrixCursor(projection, 1);
			matrixCursor.addRow(valueMatrix);
			return matrixCursor;
		default:
			throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		switch (uriMatcher.match(uri)) {
		case CODE_FILES:
			final String filename = uri.getLastPathSegment();
			// Any mode other than exactly "r" is refused, so "rw" or "w" never reaches the open
			// call.
			if (!"qr_result.png".equals(filename) || !"r".equals(mode)) throw new UnsupportedOperationException();
			// ParcelFileDescriptor.open throws FileNotFoundException if the file has not been
			// written yet.
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(getContext().getFileStreamPath("qr_result.png"), ParcelFileDescriptor.MODE_READ_ONLY);
			return pfd;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Insert, update and delete are refused for every URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
