package jp.co.milarix.backup.process;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Shadows;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A provider for the tests that stands where a phone's own provider (calendar, contacts ...)
 * would: each first path segment of a uri is a table of an in-memory database, with an _id key.
 * Tables and columns come into being as rows name them, so the test fills it with the data it
 * makes and reads back what the app wrote. A second segment is a row id.
 * As the phone's MMS provider does, a row id before a further segment (content://mms/5/addr,
 * content://mms/5/part) names the rows of that table that belong to message 5,
 * content://mms-sms/threadID?recipient=... gives the thread of those recipients, and a part's
 * file opens by its uri (content://mms/part/7).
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

	/** The column that ties an MMS address or part to its message. */
	private static String ownerColumn(String table) {
		return "addr".equals(table) ? "msg_id" : "part".equals(table) ? "mid" : null;
	}

	/** The owning message's id of content://mms/5/addr or content://mms/5/part, else null. */
	private static String owner(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return segments.size() == 2 && segments.get(0).matches("\\d+") && ownerColumn(segments.get(1)) != null
				? segments.get(0) : null;
	}

	private String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		String owner = owner(uri);
		if (owner != null) {
			String byOwner = ownerColumn(last) + " = " + Long.parseLong(owner);
			return selection == null ? byOwner : "(" + selection + ") AND " + byOwner;
		}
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
		if ("threadID".equals(uri.getLastPathSegment())) {
			return thread(uri.getQueryParameters("recipient"));
		}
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
		String owner = owner(uri);
		if (owner != null) {
			values.put(ownerColumn(table), Long.parseLong(owner));
		}
		for (String key : values.keySet()) {
			try {
				db.rawQuery("SELECT " + key + " FROM " + table + " LIMIT 0", null).close();
			} catch (SQLiteException e) {
				addColumn(table, key, values.get(key));
			}
		}
		long id = db.insertOrThrow(table, "_id", values);
		if (owner != null && "part".equals(table)) {
			return file(ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/part"), id));
		}
		return ContentUris.withAppendedId(uri, id);
	}

	/** The thread of the recipients, made when it is not there yet. */
	private Cursor thread(List<String> recipients) {
		String key = android.text.TextUtils.join(" ", recipients);
		db.execSQL("CREATE TABLE IF NOT EXISTS threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)");
		Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] { key });
		if (c.getCount() > 0) {
			return c;
		}
		c.close();
		ContentValues v = new ContentValues();
		v.put("recipient_ids", key);
		db.insert("threads", null, v);
		return db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] { key });
	}

	/**
	 * The file of a part, kept in the app's files under the table and id. The resolver opens it
	 * for the part's uri (Robolectric's ParcelFileDescriptor cannot close a file on this JVM, so
	 * openFile would not serve).
	 */
	private Uri file(Uri uri) {
		final File file = new File(getContext().getFilesDir(), "provider-" + table(uri) + "-" + uri.getLastPathSegment());
		Shadows.shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
			public InputStream get() {
				try {
					return new FileInputStream(file);
				} catch (FileNotFoundException e) {
					return null;
				}
			}
		});
		Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, new Supplier<OutputStream>() {
			public OutputStream get() {
				try {
					return new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					return null;
				}
			}
		});
		return uri;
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
