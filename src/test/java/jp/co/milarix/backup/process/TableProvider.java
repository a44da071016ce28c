package jp.co.milarix.backup.process;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A provider for the tests that stands where a phone's own provider (calendar, contacts ...)
 * would: each first path segment of a uri is a table of an in-memory database, with an _id key.
 * Tables and columns come into being as rows name them, so the test fills it with the data it
 * makes and reads back what the app wrote. A second segment is a row id.
 */
public class TableProvider extends ContentProvider {

	private static final Pattern NO_COLUMN = Pattern.compile("no such column: (\\w+)");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	/**
	 * The table of a uri is its path without the row id (content://media/external/images/media
	 * is external_images_media); a uri with no other segment (content://sms, content://sms/5)
	 * names its authority's table.
	 */
	private String table(Uri uri) {
		StringBuilder name = new StringBuilder();
		for (String segment : uri.getPathSegments()) {
			if (!segment.matches("\\d+")) {
				name.append(name.length() == 0 ? "" : "_").append(segment);
			}
		}
		String table = name.length() == 0 ? uri.getAuthority().replace('.', '_') : name.toString();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		return table;
	}

	private String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+")) {
			return selection;
		}
		String byId = "_id = " + Long.parseLong(last);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	private void addColumn(String table, String column) {
		addColumn(table, column, null);
	}

	/** A column takes the type of the first value written to it, as a provider's table declares it. */
	private void addColumn(String table, String column, Object value) {
		String type = value instanceof Number || value instanceof Boolean ? " INTEGER"
				: value instanceof String ? " TEXT" : "";
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + type);
	}

	/** Runs the statement, adding each column it misses to the table first. */
	private <T> T withColumns(String table, Statement<T> statement) {
		while (true) {
			try {
				return statement.run();
			} catch (SQLiteException e) {
				Matcher m = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
				if (!m.find()) {
					throw e;
				}
				addColumn(table, m.group(1));
			}
		}
	}

	private interface Statement<T> {
		T run();
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		final String table = table(uri);
		return withColumns(table, new Statement<Cursor>() {
			public Cursor run() {
				Cursor c = db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
				c.getCount();
				return c;
			}
		});
	}

	@Override
	public Uri insert(final Uri uri, ContentValues values) {
		final String table = table(uri);
		if (values == null) {
			values = new ContentValues();
		}
		for (String key : values.keySet()) {
			try {
				db.rawQuery("SELECT " + key + " FROM " + table + " LIMIT 0", null).close();
			} catch (SQLiteException e) {
				addColumn(table, key, values.get(key));
			}
		}
		long id = db.insertOrThrow(table, "_id", values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		final String table = table(uri);
		return withColumns(table, new Statement<Integer>() {
			public Integer run() {
				return db.delete(table, where(uri, selection), selectionArgs);
			}
		});
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {
		final String table = table(uri);
		return withColumns(table, new Statement<Integer>() {
			public Integer run() {
				return db.update(table, values, where(uri, selection), selectionArgs);
			}
		});
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
