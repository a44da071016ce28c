/*
 * Describes the contact people table: ten columns of its own, joined with the shared sync columns
 * from SyncColumns4. The cursor goes to the base class, and getDefinitions reports the combined
 * array.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class Contact4PeopleColumns extends ColumnDefinitions implements
		SyncColumns4 {
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static final ColumnDefinition CUSTOM_RINGTONE = new ColumnDefinition(
			"custom_ringtone", ColumnType.Text);

	/**
	 * Held as a Long, like the other time values in these tables.
	 */
	public static final ColumnDefinition LAST_TIME_CONTACTED =
			new ColumnDefinition("last_time_contacted", ColumnType.Long);

	public static final ColumnDefinition NAME = new ColumnDefinition("name",
			ColumnType.Text);

	public static final ColumnDefinition NOTES = new ColumnDefinition("notes",
			ColumnType.Text);

	public static final ColumnDefinition PHONETIC_NAME = new ColumnDefinition(
			"phonetic_name", ColumnType.Text);

	/**
	 * photo_version is stored as text, not as a number.
	 */
	public static final ColumnDefinition PHOTO_VERSION = new ColumnDefinition(
			"photo_version", ColumnType.Text);

	public static final ColumnDefinition SEND_TO_VOICEMAIL =
			new ColumnDefinition(
					"send_to_voicemail", ColumnType.Integer);

	public static final ColumnDefinition STARRED =
			new ColumnDefinition("starred", ColumnType.Integer);

	public static final ColumnDefinition TIMES_CONTACTED =
			new ColumnDefinition(
					"times_contacted", ColumnType.Integer);

	/**
	 * The ten own columns are passed to merge together with SYNC_COLUMNS, which is in scope
	 * because the class implements SyncColumns4.
	 */
	static final ColumnDefinition[] COLUMNS = merge(new ColumnDefinition[] {
			_ID,
			CUSTOM_RINGTONE,
			LAST_TIME_CONTACTED,
			NAME,
			NOTES,
			PHONETIC_NAME,
			PHOTO_VERSION,
			SEND_TO_VOICEMAIL,
			STARRED,
			TIMES_CONTACTED },
			SYNC_COLUMNS);

	public Contact4PeopleColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
