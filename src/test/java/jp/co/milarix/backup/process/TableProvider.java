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
 * The tables of Android's providers (contacts, calendar, call log, SMS/MMS, bookmarks, media) have
 * Android's columns from the start; other tables and columns come into being as rows name them, so
 * the test fills it with the data it makes and reads back what the app wrote. A second segment is a row id.
 * As the phone's MMS provider does, a row id before a further segment (content://mms/5/addr,
 * content://mms/5/part) names the rows of that table that belong to message 5,
 * content://mms-sms/threadID?recipient=... gives the thread of those recipients, and a part's
 * file opens by its uri (content://mms/part/7); as the SMS provider does, an SMS inserted without a thread
 * gets its address's thread. As the contacts provider does, a new raw contact gets a contact of its own, a
 * structured name given only as its display name gets its given and family names, and deleting a contact
 * deletes its raw contacts and their data.
 */
public class TableProvider extends ContentProvider {

	private static final Pattern NO_COLUMN = Pattern.compile("no such column: (\\w+)");
	private static final String MEDIA = "_data TEXT, _size INTEGER, _display_name TEXT, mime_type TEXT, title TEXT,"
			+ " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, orientation INTEGER, bucket_id TEXT,"
			+ " bucket_display_name TEXT, width INTEGER, height INTEGER, duration INTEGER, artist TEXT, album TEXT,"
			+ " description TEXT, latitude DOUBLE, longitude DOUBLE, is_music INTEGER, relative_path TEXT, volume_name TEXT";
	/** The columns that the phone's providers give each table from the start, with their types and defaults as Android declares them. */
	private static final java.util.Map<String, String> COLUMNS = new java.util.HashMap<String, String>();
	static {
		COLUMNS.put("raw_contacts", "account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER DEFAULT 1,"
				+ " dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, contact_id INTEGER, aggregation_mode INTEGER DEFAULT 0,"
				+ " custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
				+ " last_time_contacted INTEGER, starred INTEGER DEFAULT 0, pinned INTEGER DEFAULT 0, display_name TEXT,"
				+ " display_name_alt TEXT, display_name_source INTEGER DEFAULT 0, phonetic_name TEXT, phonetic_name_style TEXT,"
				+ " sort_key TEXT, sort_key_alt TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT");
		COLUMNS.put("data", "package_id INTEGER, mimetype TEXT, raw_contact_id INTEGER, is_read_only INTEGER DEFAULT 0,"
				+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT,"
				+ " data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT,"
				+ " data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT");
		COLUMNS.put("groups", "account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER DEFAULT 1,"
				+ " dirty INTEGER DEFAULT 0, title TEXT, title_res INTEGER, notes TEXT, system_id TEXT, deleted INTEGER DEFAULT 0,"
				+ " group_visible INTEGER DEFAULT 0, should_sync INTEGER DEFAULT 1, auto_add INTEGER DEFAULT 0,"
				+ " favorites INTEGER DEFAULT 0, group_is_read_only INTEGER DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT");
		COLUMNS.put("calendars", "account_name TEXT, account_type TEXT, _sync_id TEXT, dirty INTEGER, mutators TEXT, name TEXT,"
				+ " calendar_displayName TEXT, calendar_color INTEGER, calendar_color_index TEXT, calendar_access_level INTEGER,"
				+ " visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 0, calendar_location TEXT, calendar_timezone TEXT,"
				+ " ownerAccount TEXT, isPrimary INTEGER, canOrganizerRespond INTEGER DEFAULT 1, canModifyTimeZone INTEGER DEFAULT 1,"
				+ " canPartiallyUpdate INTEGER DEFAULT 0, maxReminders INTEGER DEFAULT 5, allowedReminders TEXT DEFAULT '0,1',"
				+ " allowedAvailability TEXT DEFAULT '0,1', allowedAttendeeTypes TEXT DEFAULT '0,1,2', deleted INTEGER DEFAULT 0,"
				+ " cal_sync1 TEXT, cal_sync2 TEXT, cal_sync3 TEXT, cal_sync4 TEXT, cal_sync5 TEXT, cal_sync6 TEXT, cal_sync7 TEXT,"
				+ " cal_sync8 TEXT, cal_sync9 TEXT, cal_sync10 TEXT");
		COLUMNS.put("events", "_sync_id TEXT, dirty INTEGER, mutators TEXT, lastSynced INTEGER DEFAULT 0, calendar_id INTEGER,"
				+ " title TEXT, eventLocation TEXT, description TEXT, eventColor INTEGER, eventColor_index TEXT, eventStatus INTEGER,"
				+ " selfAttendeeStatus INTEGER DEFAULT 0, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, duration TEXT,"
				+ " allDay INTEGER DEFAULT 0, accessLevel INTEGER DEFAULT 0, availability INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0,"
				+ " hasExtendedProperties INTEGER DEFAULT 0, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, original_id INTEGER,"
				+ " original_sync_id TEXT, originalInstanceTime INTEGER, originalAllDay INTEGER, lastDate INTEGER,"
				+ " hasAttendeeData INTEGER DEFAULT 0, guestsCanModify INTEGER DEFAULT 0, guestsCanInviteOthers INTEGER DEFAULT 1,"
				+ " guestsCanSeeGuests INTEGER DEFAULT 1, organizer TEXT, isOrganizer INTEGER, deleted INTEGER DEFAULT 0,"
				+ " eventEndTimezone TEXT, customAppPackage TEXT, customAppUri TEXT, uid2445 TEXT, sync_data1 TEXT, sync_data2 TEXT,"
				+ " sync_data3 TEXT, sync_data4 TEXT, sync_data5 TEXT, sync_data6 TEXT, sync_data7 TEXT, sync_data8 TEXT,"
				+ " sync_data9 TEXT, sync_data10 TEXT");
		COLUMNS.put("reminders", "event_id INTEGER, minutes INTEGER, method INTEGER DEFAULT 0");
		COLUMNS.put("attendees", "event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER,"
				+ " attendeeRelationship INTEGER, attendeeType INTEGER, attendeeIdentity TEXT, attendeeIdNamespace TEXT");
		COLUMNS.put("calls", "number TEXT, presentation INTEGER DEFAULT 1, date INTEGER, duration INTEGER, data_usage INTEGER,"
				+ " type INTEGER, features INTEGER DEFAULT 0, subscription_component_name TEXT, subscription_id TEXT, new INTEGER,"
				+ " name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT, is_read INTEGER,"
				+ " geocoded_location TEXT, lookup_uri TEXT, matched_number TEXT, normalized_number TEXT, photo_id INTEGER DEFAULT 0,"
				+ " formatted_number TEXT, transcription TEXT, last_modified INTEGER DEFAULT 0");
		COLUMNS.put("sms", "thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
				+ " protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
				+ " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
				+ " error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0");
		COLUMNS.put("mms", "thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0,"
				+ " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
				+ " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER,"
				+ " retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER,"
				+ " d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0, creator TEXT,"
				+ " text_only INTEGER DEFAULT 0");
		COLUMNS.put("part", "mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT,"
				+ " cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT");
		COLUMNS.put("addr", "msg_id INTEGER, contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER");
		COLUMNS.put("bookmarks", "title TEXT, url TEXT, visits INTEGER, date INTEGER, created INTEGER, description TEXT,"
				+ " bookmark INTEGER, favicon BLOB, thumbnail BLOB, touch_icon BLOB, user_entered INTEGER");
		for (String type : new String[] { "images", "audio", "video" }) {
			COLUMNS.put("external_" + type + "_media", MEDIA);
			COLUMNS.put("internal_" + type + "_media", MEDIA);
		}
	}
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
		String columns = COLUMNS.get(table);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" + (columns == null ? "" : ", " + columns) + ")");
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
		if ("raw_contacts".equals(table) && !values.containsKey("contact_id")) {
			values.put("contact_id", Long.parseLong(insert(Uri.parse("content://" + uri.getAuthority() + "/contacts"), null).getLastPathSegment()));
		}
		if ("sms".equals(table) && (values.getAsLong("thread_id") == null || values.getAsLong("thread_id") == 0)
				&& !android.text.TextUtils.isEmpty(values.getAsString("address"))) {
			values.put("thread_id", threadOf(values.getAsString("address")));
		}
		if ("data".equals(table) && "vnd.android.cursor.item/name".equals(values.getAsString("mimetype"))) {
			splitName(values);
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

	/**
	 * The thread of an SMS's address, as Android's SMS provider gives an SMS inserted without one: the phone's
	 * MMS-SMS provider's (content://mms-sms/threadID), or this table's own where the phone has none.
	 */
	private long threadOf(String address) {
		Cursor c = getContext().getContentResolver().query(Uri.parse("content://mms-sms/threadID").buildUpon()
				.appendQueryParameter("recipient", address).build(), new String[] { "_id" }, null, null, null);
		if (c == null) {
			c = thread(java.util.Collections.singletonList(address));
		}
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	/**
	 * As Android's contacts provider (its NameSplitter) completes a structured name given only as its display
	 * name (data1): a western name's first word is the given name (data2), its last the family name (data3), and
	 * those between the middle name (data5); a name in CJK letters, written family name first, has its first
	 * word as the family name and the rest as the given name. A name of one word is a given name.
	 */
	private static void splitName(ContentValues values) {
		String name = values.getAsString("data1");
		for (String part : new String[] { "data2", "data3", "data4", "data5", "data6" }) {
			if (values.getAsString(part) != null) {
				return;
			}
		}
		String[] words = name == null ? new String[0] : name.trim().split("\\s+");
		if (words.length == 0 || words[0].isEmpty()) {
			return;
		}
		if (words.length == 1) {
			values.put("data2", words[0]);
		} else if (java.util.EnumSet.of(Character.UnicodeScript.HAN, Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA,
				Character.UnicodeScript.HANGUL).contains(Character.UnicodeScript.of(words[0].codePointAt(0)))) {
			values.put("data3", words[0]);
			values.put("data2", android.text.TextUtils.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)));
		} else {
			values.put("data2", words[0]);
			values.put("data3", words[words.length - 1]);
			if (words.length > 2) {
				values.put("data5", android.text.TextUtils.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length - 1)));
			}
		}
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
		if ("contacts".equals(table) || "raw_contacts".equals(table)) {
			// a contact's raw contacts go with it, and a raw contact's data rows
			String raws = "contacts".equals(table) ? "SELECT _id FROM raw_contacts WHERE contact_id = ?" : "?";
			table(Uri.parse("content://" + uri.getAuthority() + "/data"));
			table(Uri.parse("content://" + uri.getAuthority() + "/raw_contacts"));
			Cursor c = query(uri, new String[] { "_id" }, selection, selectionArgs, null);
			while (c.moveToNext()) {
				db.delete("data", "raw_contact_id IN (" + raws + ")", new String[] { c.getString(0) });
				if ("contacts".equals(table)) {
					db.delete("raw_contacts", "contact_id = ?", new String[] { c.getString(0) });
				}
			}
			c.close();
		}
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
