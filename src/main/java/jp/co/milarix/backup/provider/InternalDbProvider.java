/*
 * Exposes the app's backup database through a content provider with two URI families:
 * tables/<name> to query or clear one table, and functions/<name> for named operations triggered
 * through bulkInsert. Each call picks its BackupDbOpenHelper from the boolean isJs3 query
 * parameter that the TableUris and FunctionUris builders append, and a missing or unparsable value
 * reads as false. The one function copies the path and size of external image, audio and video
 * entries, plus document-like files, from MediaStore into t_media_file inside a single
 * transaction. Only t_media_file is accepted as a table; any other URI or operation throws
 * UnsupportedOperationException.
 */
package jp.co.milarix.backup.provider;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import java.io.File;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.schema.FileDataItems;

public class InternalDbProvider extends ContentProvider {

	/**
	 * Base URI; its authority is the one both matcher patterns below are registered under.
	 */
	public static final Uri contentUri = Uri.parse("content://jp.co.milarix.backup.provider.internaldbprovider");
	
	private static final int CODE_TABLES_ANY = 1;
	private static final int CODE_FUNCTIONS_ANY = 2;
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		// "*" matches exactly one path segment, so tables/a/b does not match and falls to the
		// default branch.
		uriMatcher.addURI(contentUri.getAuthority(), "tables/*", CODE_TABLES_ANY);
		uriMatcher.addURI(contentUri.getAuthority(), "functions/*", CODE_FUNCTIONS_ANY);
	}
	
	public static class TableUris {
		
		public static final Uri tablesUri = Uri.withAppendedPath(contentUri, "tables");
		
		/**
		 * For example, buildUri("t_media_file", true) yields .../tables/t_media_file?isJs3=true.
		 * appendEncodedPath adds the name without encoding it, so the name must already be a valid
		 * path segment.
		 */
		public static Uri buildUri(String tableName, boolean isJs3) {
			Uri.Builder builder = tablesUri.buildUpon();
			builder.appendEncodedPath(tableName);
			builder.appendQueryParameter("isJs3", String.valueOf(isJs3));
			return builder.build();
		}
		
	}
	
	public static class FunctionUris {
	
		public static final Uri functionsUri = Uri.withAppendedPath(contentUri, "functions");
		
		public static Uri buildUri(String functionName, boolean isJs3) {
			Uri.Builder builder = functionsUri.buildUpon();
			builder.appendEncodedPath(functionName);
			builder.appendQueryParameter("isJs3", String.valueOf(isJs3));
			return builder.build();
		}
		
	}
	
	public InternalDbProvider() {
	}
	
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The helper is opened before the URI is matched, so even a URI that ends in
		// UnsupportedOperationException opens that database first.
		BackupDbOpenHelper dbOpenHelper = BackupDbOpenHelper.getDatabase(Boolean.parseBoolean(uri.getQueryParameter("isJs3")));
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		switch (uriMatcher.match(uri)) {
		case CODE_TABLES_ANY:
			String tableName = uri.getLastPathSegment();
			if ("t_media_file".equals(tableName)) {
				// Group-by and having are not passed through, so callers can only project, filter
				// and sort.
				return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
			} else {
				throw new UnsupportedOperationException();
			}
		default:
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * The values array is ignored; the URI alone selects a function, and the result is that
	 * function's row count or -1.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		Context context = getContext();
		BackupDbOpenHelper dbOpenHelper = BackupDbOpenHelper.getDatabase(Boolean.parseBoolean(uri.getQueryParameter("isJs3")));
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		switch (uriMatcher.match(uri)) {
		case CODE_FUNCTIONS_ANY:
			String functionName = uri.getLastPathSegment();
			if ("FUNCTION_NAME_SELECTINSERT_MEDIA_FILE".equals(functionName)) {
				return importMediaFiles(context, db);
			} else {
				throw new UnsupportedOperationException("unsupportedFunctionName" + functionName);
			}
		default:
			throw new UnsupportedOperationException("unsupportedCode=" + uriMatcher.match(uri));
		}
	}
	
	/**
	 * @return -1:some error occured, others is number of imported data
	 */
	private static int importMediaFiles(Context context, SQLiteDatabase db) {
		ContentResolver cr = context.getContentResolver();
		int ret = 0;
		// All four inserts share one transaction. If any query returns null, the early return
		// skips setTransactionSuccessful, so endTransaction rolls back rows already inserted. The
		// caller gets -1 and t_media_file is left unchanged.
		db.beginTransaction();
		try {
			Cursor cursor;
			
			cursor = queryImages(cr);
			if (cursor == null) return -1;
			ret += insertMediaRows(cursor, db);
			
			cursor = queryAudio(cr);
			if (cursor == null) return -1;
			ret += insertMediaRows(cursor, db);
			
			cursor = queryVideo(cr);
			if (cursor == null) return -1;
			ret += insertMediaRows(cursor, db);
			
			cursor = queryFiles(cr);
			if (cursor == null) return -1;
			ret += insertMediaRows(cursor, db);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	private static Cursor queryImages(ContentResolver cr) {
		// Column order matters: insertMediaRows reads index 0 as the path and index 1 as the size.
		final String[] MEDIA_COLUMNS = new String[] {MediaColumns.DATA, MediaColumns.SIZE};
		return cr.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
								MEDIA_COLUMNS, 
								null, 
								null, 
								null);
	}

	private static Cursor queryAudio(ContentResolver cr) {
		final String[] MEDIA_COLUMNS = new String[] {MediaColumns.DATA, MediaColumns.SIZE};
		return cr.query(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
								MEDIA_COLUMNS, 
								null, 
								null, 
								null);
	}

	private static Cursor queryVideo(ContentResolver cr) {
		final String[] MEDIA_COLUMNS = new String[] {MediaColumns.DATA, MediaColumns.SIZE};
		return cr.query(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
								MEDIA_COLUMNS, 
								null, 
								null, 
								null);
	}

	/**
	 * MediaStore.Files needs API 11; the annotation only silences the lint check and adds no
	 * runtime guard.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Cursor queryFiles(ContentResolver cr) {
		final String[] MEDIA_COLUMNS = new String[] {MediaColumns.DATA, MediaColumns.SIZE};
		// Matches files whose MIME type starts with "text" or whose path ends in one of the nine
		// listed endings. SQLite LIKE ignores ASCII case, so "/a/B.PDF" matches "%pdf". A path
		// such as "/a/mydoc" also matches "%doc", because no dot is required.
		return cr.query(
								MediaStore.Files.getContentUri("external"), 
								MEDIA_COLUMNS, 
								MediaColumns.MIME_TYPE + " like ? or "+
								MediaColumns.DATA + " like ? or "+
								MediaColumns.DATA + " like ? or "+
								MediaColumns.DATA + " like ? or "+
								MediaColumns.DATA + " like ? or "+
								MediaColumns.DATA + " like ? or "+
								MediaColumns.DATA + " like ? or "+
								MediaColumns.DATA + " like ? or "+
								MediaColumns.DATA + " like ? or "+
								MediaColumns.DATA + " like ? ", 
								new String[] {"text%","%xml","%xlsx","%xls","%docx","%doc","%pptx","%ppt","%pdf","%epub"}, 
								null);
	}

	private static int insertMediaRows(Cursor cursor, SQLiteDatabase db) {
		try {
			int ret = 0;
			ContentValues values = new ContentValues();
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// A null path gives a null FILE_NAME; otherwise the name is the last path element,
				// so /sdcard/a/report.pdf gives report.pdf.
				String name = (path == null) ? null : new File(path).getName();
				values.put(FileDataItems.DATA.name, path);
				values.put(FileDataItems.SIZE.name, cursor.getLong(1));
				values.put(FileDataItems.FILE_NAME.name, name);
				// insertOrThrow raises SQLException on failure, which leaves the transaction
				// unmarked and discards the whole import.
				db.insertOrThrow("t_media_file", null, values);
				// Clearing keeps the reused ContentValues from carrying keys forward, although all
				// three keys are rewritten on every row.
				values.clear();
				ret ++;
			}
			return ret;
		} finally {
			// The cursor is closed here even on failure, so importMediaFiles never closes its
			// cursors itself.
			cursor.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Null means no MIME type is declared for any URI.
		return null;
	}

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
		BackupDbOpenHelper dbOpenHelper = BackupDbOpenHelper.getDatabase(Boolean.parseBoolean(uri.getQueryParameter("isJs3")));
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		switch (uriMatcher.match(uri)) {
		case CODE_TABLES_ANY:
			String tableName = uri.getLastPathSegment();
			if ("t_media_file".equals(tableName)) {
				// Only an unfiltered delete is accepted, so the call always empties the whole
				// table.
				if(selection != null || selectionArgs != null) throw new UnsupportedOperationException();
				return db.delete(tableName, selection, selectionArgs);
			} else {
				throw new UnsupportedOperationException();
			}
		default:
			throw new UnsupportedOperationException();
		}
	}

}
