/*
 * Holds the fixed pairings used to carry event rows from a cursor laid out as
 * CalendarEventsColumns4 into the CalendarEventsBackupColumns layout. All instances share one
 * static array. getMappings hands that array out, and the constructor only forwards its arguments
 * to ColumnMappings, which decides how the pairings are applied. CalendarEventsColumnMappings5
 * builds its own table from this array, so an edit here changes that class too.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarEventsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

/**
 * Subclass of ColumnMappings whose only job is to supply the table below; all copying behaviour is
 * inherited.
 */
public class CalendarEventsColumnMappings4 extends ColumnMappings {
	/**
	 * Holds 31 pairings, each a source column constant followed by its backup column. Eleven of
	 * them pass true as a third argument: _ID, the six _SYNC_ entries, CALENDAR_ID, COMMENTSURI,
	 * DELETED and HTMLURI. The field is package-private so CalendarEventsColumnMappings5 can read
	 * it, and it is built once, when the class is first initialized.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
			new ColumnMapping(CalendarEventsColumns4._ID,
					CalendarEventsBackupColumns._ID, true),
			new ColumnMapping(CalendarEventsColumns4._SYNC_ACCOUNT,
					CalendarEventsBackupColumns._SYNC_ACCOUNT, true),
			new ColumnMapping(CalendarEventsColumns4._SYNC_DIRTY,
					CalendarEventsBackupColumns._SYNC_DIRTY, true),
			new ColumnMapping(CalendarEventsColumns4._SYNC_ID,
					CalendarEventsBackupColumns._SYNC_ID, true),
			new ColumnMapping(CalendarEventsColumns4._SYNC_LOCAL_ID,
					CalendarEventsBackupColumns._SYNC_LOCAL_ID, true),
			new ColumnMapping(CalendarEventsColumns4._SYNC_TIME,
					CalendarEventsBackupColumns._SYNC_TIME, true),
			new ColumnMapping(CalendarEventsColumns4._SYNC_VERSION,
					CalendarEventsBackupColumns._SYNC_VERSION, true),

			new ColumnMapping(CalendarEventsColumns4.ALLDAY,
					CalendarEventsBackupColumns.ALLDAY),
			new ColumnMapping(CalendarEventsColumns4.CALENDAR_ID,
					CalendarEventsBackupColumns.CALENDAR_ID, true),
			new ColumnMapping(CalendarEventsColumns4.COMMENTSURI,
					CalendarEventsBackupColumns.COMMENTSURI, true),
			new ColumnMapping(CalendarEventsColumns4.DELETED,
					CalendarEventsBackupColumns.DELETED, true),
			new ColumnMapping(CalendarEventsColumns4.DESCRIPTION,
					CalendarEventsBackupColumns.DESCRIPTION),
			new ColumnMapping(CalendarEventsColumns4.DTEND,
					CalendarEventsBackupColumns.DTEND),
			new ColumnMapping(CalendarEventsColumns4.DTSTART,
					CalendarEventsBackupColumns.DTSTART),
			new ColumnMapping(CalendarEventsColumns4.DURATION,
					CalendarEventsBackupColumns.DURATION),
			new ColumnMapping(CalendarEventsColumns4.EVENTLOCATION,
					CalendarEventsBackupColumns.EVENTLOCATION),
			new ColumnMapping(CalendarEventsColumns4.EVENTSTATUS,
					CalendarEventsBackupColumns.EVENTSTATUS),
			new ColumnMapping(CalendarEventsColumns4.EVENTTIMEZONE,
					CalendarEventsBackupColumns.EVENTTIMEZONE),
			new ColumnMapping(CalendarEventsColumns4.EXDATE,
					CalendarEventsBackupColumns.EXDATE),
			new ColumnMapping(CalendarEventsColumns4.EXRULE,
					CalendarEventsBackupColumns.EXRULE),
			new ColumnMapping(CalendarEventsColumns4.HTMLURI,
					CalendarEventsBackupColumns.HTMLURI, true),
			new ColumnMapping(CalendarEventsColumns4.LASTDATE,
					CalendarEventsBackupColumns.LASTDATE),
			new ColumnMapping(CalendarEventsColumns4.ORIGINALALLDAY,
					CalendarEventsBackupColumns.ORIGINALALLDAY),
			new ColumnMapping(CalendarEventsColumns4.ORIGINALEVENT,
					CalendarEventsBackupColumns.ORIGINALEVENT),
			new ColumnMapping(CalendarEventsColumns4.ORIGINALINSTANCETIME,
					CalendarEventsBackupColumns.ORIGINALINSTANCETIME),
			new ColumnMapping(CalendarEventsColumns4.RDATE,
					CalendarEventsBackupColumns.RDATE),
			new ColumnMapping(CalendarEventsColumns4.RRULE,
					CalendarEventsBackupColumns.RRULE),

			new ColumnMapping(CalendarEventsColumns4.SELFATTENDEESTATUS,
					CalendarEventsBackupColumns.SELFATTENDEESTATUS),
			new ColumnMapping(CalendarEventsColumns4.TITLE,
					CalendarEventsBackupColumns.TITLE),
			new ColumnMapping(CalendarEventsColumns4.TRANSPARENCY,
					CalendarEventsBackupColumns.TRANSPARENCY),
			new ColumnMapping(CalendarEventsColumns4.VISIBILITY,
					CalendarEventsBackupColumns.VISIBILITY), };

	/**
	 * Returns the same static array on every call and for every instance, so a caller that writes
	 * into it alters the table for all of them.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Passes source and dst straight to ColumnMappings without checking either.
	 */
	public CalendarEventsColumnMappings4(Cursor source, int dst) {
		super(source, dst);
	}
}
