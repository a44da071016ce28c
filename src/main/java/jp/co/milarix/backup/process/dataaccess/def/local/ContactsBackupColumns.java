/*
 * Describes the columns kept for each backed-up contact row. The definitions are gathered through
 * mergeCommons into COLUMNS, the array each Cursor-backed instance returns from getDefinitions. A
 * one-column summary pairs DISPLAY_NAME with a single label resource. UNIQUE_SORT_ORDER gives the
 * comma-joined keys for ordering rows.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class ContactsBackupColumns extends AbstractBackupColumns {
	public static final String BACKUP_NAME = "contacts";

	/************************************************
	 * Definitions
	 ************************************************/

	public static ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static ColumnDefinition IN_VISIBLE_GROUP = new ColumnDefinition(
			"in_visible_group", ColumnType.Integer);

	public static ColumnDefinition CUSTOM_RINGTONE = new ColumnDefinition(
			"custom_ringtone", ColumnType.Text);

	/**
	 * Declared as Long, like PHOTO_ID and DISPLAY_NAME_SOURCE. TIMES_CONTACTED, by contrast, is an
	 * Integer.
	 */
	public static ColumnDefinition LAST_TIME_CONTACTED = new ColumnDefinition(
			"last_time_contacted", ColumnType.Long);

	public static ColumnDefinition PHOTO_ID = new ColumnDefinition("photo_id",
			ColumnType.Long);

	public static ColumnDefinition STARRED = new ColumnDefinition("starred",
			ColumnType.Integer);

	public static ColumnDefinition SORT_KEY = new ColumnDefinition("sort_key",
			ColumnType.Text);

	public static ColumnDefinition SORT_KEY_ALT = new ColumnDefinition(
			"sort_key_alt", ColumnType.Text);

	public static ColumnDefinition HAS_PHONE_NUMBER = new ColumnDefinition(
			"has_phone_number", ColumnType.Integer);

	public static ColumnDefinition DISPLAY_NAME = new ColumnDefinition(
			"display_name", ColumnType.Text);

	public static ColumnDefinition DISPLAY_NAME_SOURCE = new ColumnDefinition(
			"display_name_source", ColumnType.Long);

	public static ColumnDefinition DISPLAY_NAME_ALT = new ColumnDefinition(
			"display_name_alt", ColumnType.Text);

	public static ColumnDefinition SEND_TO_VOICEMAIL = new ColumnDefinition(
			"send_to_voicemail", ColumnType.Integer);

	public static ColumnDefinition PHONETIC_NAME = new ColumnDefinition(
			"phonetic_name", ColumnType.Text);

	/**
	 * Kept as Text, not as a number, unlike DISPLAY_NAME_SOURCE.
	 */
	public static ColumnDefinition PHONETIC_NAME_STYLE = new ColumnDefinition(
			"phonetic_name_style", ColumnType.Text);

	public static ColumnDefinition LOOKUP = new ColumnDefinition("lookup",
			ColumnType.Text);

	public static ColumnDefinition TIMES_CONTACTED = new ColumnDefinition(
			"times_contacted", ColumnType.Integer);

	/**
	 * Static initialisation runs top to bottom, so each field listed here must be declared above.
	 * The list order is the order of the definitions passed to mergeCommons.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
			_ID,

			IN_VISIBLE_GROUP,

			CUSTOM_RINGTONE,

			LAST_TIME_CONTACTED,

			PHOTO_ID,

			STARRED,

			SORT_KEY,

			SORT_KEY_ALT,

			HAS_PHONE_NUMBER,

			DISPLAY_NAME,

			DISPLAY_NAME_SOURCE,

			DISPLAY_NAME_ALT,

			SEND_TO_VOICEMAIL,

			PHONETIC_NAME,

			PHONETIC_NAME_STYLE,

			LOOKUP,

			TIMES_CONTACTED, });

	/**
	 * DISPLAY_NAME is the single summary column. It sits at index 0, the same index as the single
	 * label ID in SUMMARY_COLUMN_NAME_RES_ID.
	 */
	public static final ColumnDefinition[] SUMMARY_COLUMNS = { DISPLAY_NAME, };

	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = { R.string.colname_contacts_name, };

	/**
	 * Joined with commas from BACKUP_ID and _ID. As an ORDER BY list, _ID only orders rows that
	 * share a BACKUP_ID.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",",
			new ColumnDefinition[] { BACKUP_ID, _ID });

	/**
	 * Passes the cursor to the superclass and adds no fields.
	 */
	public ContactsBackupColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Always returns the one static COLUMNS array, not a copy.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
