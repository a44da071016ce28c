/*
 * Copies calendars, their events, and each event's reminders, attendees, extended properties and
 * alerts from the calendar provider into the backup's temporary database, stamping every row with
 * the backup id. extract announces the total from count and then walks calendars through
 * extractCalendars, which calls extractEvents for each calendar; extractEvents fans out to the
 * four per-event copiers and advances progress once per event. Provider URIs and row mappings come
 * from overridable methods, so subclasses swap them while reusing the query and copy logic. A
 * RuntimeException is reported as errored and rethrown, and a cancel stops the walk and is
 * reported as canceled.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAlertsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAttendeesColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarExtendedPropertiesColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarRemidersColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarAlertsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarAttendeesBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarEventsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarExtendedPropertiesBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarRemidersBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarAlertsColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarAttendeesColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarsColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarEventsColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarExtendedPropertiesColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarRemidersColumnMappings4;
import jp.co.milarix.util.ColumnMappings;

public class CalendarsExtractor4 extends AbstractExtractor implements
		CalendarsExtractor {

    /**
     * Every query in this class goes through these six URI getters, so overriding them redirects
     * all reads, including the column probe in hasDeletedColumn.
     */
    public Uri getProviderCalendarsUri() {
        return CalendarsColumns4.CONTENT_URI;
    }

    public Uri getProviderEventsUri() {
        return CalendarEventsColumns4.CONTENT_URI;
    }
    
    public Uri getProviderRemindersUri() {
        return CalendarRemidersColumns4.CONTENT_URI;
    }
    
    public Uri getProviderAlertsUri() {
        return CalendarAlertsColumns4.CONTENT_URI;
    }
    
    public Uri getProviderAttendeesUri() {
        return CalendarAttendeesColumns4.CONTENT_URI;
    }
    
    public Uri getProviderExtendedPropertiesUri() {
        return CalendarExtendedPropertiesColumns4.CONTENT_URI;
    }
	
	/**
	 * Cached once per process in a static field: the first hasDeletedColumn call, from any
	 * instance, decides the event query shape for every later instance.
	 */
	private static Boolean hasDeleted = null;

	@Override
	public void extract(BackupContext context) {
		// The total given to started is the event count, which matches one processed call per
		// event in extractEvents.
		context.getProgressCallback().started(count(context));
		try{
		    extractCalendars(context);
		}catch(RuntimeException e){
		    // Only RuntimeException is caught; it is reported and logged, then rethrown so the
		    // caller sees the failure and finished is never sent.
		    context.getProgressCallback().errored(e);
		    e(e);
		    throw e;
		}
		
		// Reached after extraction returns, whether fully or early on cancel, so a normal return
		// is always followed by exactly one of canceled or finished.
		if (context.isCancelRequested()) {
		    context.getProgressCallback().canceled();
		} else {
		    context.getProgressCallback().finished();
		}
	}

	protected void extractCalendars(BackupContext context){
	    Cursor c = queryCalendars(context);
        try {
        	ColumnMappings mapping = toCalendarsMapping(c);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // extractEvents returns silently on cancel. The next calendar row stops here, and
                // extract reports the cancel once extraction returns.
                if (context.isCancelRequested()) {
                    return;
                }
                // values is reused across rows and cleared so that columns from the previous
                // calendar never leak into this insert.
                values.clear();
                mapping.putCurrentRecordIn(values);
                // JSBACKUP_IS_SYNCABLE is stored as 1 or 0 from the version-specific account check
                // on the current row.
                boolean isSyncable = isSyncableCalendar(context, mapping);
                if (isSyncable) {
                    values.put(CalendarsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 1);
                } else {
                    values.put(CalendarsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 0);
                }
                // The provider's _ID is read after the copy and used to fetch this calendar's
                // events; it is unboxed for queryEvents, so the mapping must supply it.
                Long id = values.getAsLong(CalendarsBackupColumns._ID.name);
                values.put(CalendarsBackupColumns.BACKUP_ID.name, context.getBackupId());
                // insertOrThrow surfaces an insert failure as an exception, which extract reports
                // as errored; events are copied only after their calendar row is stored.
                context.getTemporaryDatabase().insertOrThrow("calendars", null,
                        values);
                
                extractEvents(context, id);
            }
        } finally {
            c.close();
        }
	}
	
	/**
	 * Overridden by CalendarsExtractor5 to read rows through the version-5 mapping.
	 */
	protected ColumnMappings toCalendarsMapping(Cursor c){
		return new CalendarsColumnMappings4(c, 1);
	}
  
    protected void extractEvents(BackupContext context, Long calendarId) {
        Cursor c = queryEvents(context, calendarId);
      
        try {
        	ColumnMappings mapping = toEventsMappings(c);

            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // A cancel returns before the try, so this row is neither stored nor counted as
                // processed.
                if (context.isCancelRequested()) {
                    return;
                }
                try {
                    values.clear();
                    mapping.putCurrentRecordIn(values);
                    Long eventId = values.getAsLong(CalendarEventsBackupColumns._ID.name);
                    values.put(CalendarEventsBackupColumns.BACKUP_ID.name, context.getBackupId());
                    context.getTemporaryDatabase().insertOrThrow("calendar_events", null, values);
                    extractRemiders(context, eventId);
                    extractAttendees(context, eventId);
                    extractExtendedProperties(context, eventId);
                    // Alerts are the only per-event table whose failure is tolerated: the failure
                    // is logged as a warning and the event stays in the backup, while a failure in
                    // reminders, attendees or extended properties propagates.
                    try {
                        extractAlerts(context, eventId);
                    } catch(Exception e) {
                        w("cannot extract event alerts.", e);
                    }
                } finally {
                    // Placed in finally so progress advances for each event row reached, even when
                    // its insert or a child copy throws.
                    context.getProgressCallback().processed();   
                }
            }
        } finally {
            c.close();
        }
    }
  
	protected ColumnMappings toEventsMappings(Cursor c){
		return new CalendarEventsColumnMappings4(c, 1);
	}

    protected void extractRemiders(BackupContext context, Long eventId) {
        // Children are matched by event id and ordered by _ID; the id is turned into a string
        // here, so the event row must carry _ID.
        Cursor c = context.getContentResolver().query(getProviderRemindersUri(), 
                null, 
                CalendarRemidersColumns4.EVENT_ID.name + " = ?", 
                new String[] {eventId.toString()}, 
                CalendarRemidersColumns4._ID.name);
        try {
            ColumnMappings mapping = new CalendarRemidersColumnMappings4(c, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.putCurrentRecordIn(values);
                values.put(CalendarRemidersBackupColumns.BACKUP_ID.name, context.getBackupId());
                // Each child row is stamped with the current backup id, as its calendar and event
                // rows are.
                context.getTemporaryDatabase().insertOrThrow("calendar_remiders", null, values);
            }
        } finally {
            c.close();
        }
    }
    
    protected void extractAlerts(BackupContext context, Long eventId) {
        Cursor c = context.getContentResolver().query(getProviderAlertsUri(), 
                null, 
                CalendarAlertsColumns4.EVENT_ID.name + " = ?", 
                new String[] {eventId.toString()}, 
                CalendarAlertsColumns4._ID.name);
        try {
            ColumnMappings mapping = new CalendarAlertsColumnMappings4(c, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.putCurrentRecordIn(values);
                values.put(CalendarAlertsBackupColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow("calendar_alerts", null, values);
            }
        } finally {
            c.close();
        }
    }
    
    protected void extractAttendees(BackupContext context, Long eventId) {
        Cursor c = context.getContentResolver().query(getProviderAttendeesUri(), 
                null, 
                CalendarAttendeesColumns4.EVENT_ID.name + " = ?", 
                new String[] {eventId.toString()}, 
                CalendarAttendeesColumns4._ID.name);
        try {
            ColumnMappings mapping = new CalendarAttendeesColumnMappings4(c, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.putCurrentRecordIn(values);
                values.put(CalendarAttendeesBackupColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow("calendar_attendees", null, values);
                
            }
        } finally {
            c.close();
        }
    }
    
    protected void extractExtendedProperties(BackupContext context, Long eventId) {
        Cursor c = context.getContentResolver().query(getProviderExtendedPropertiesUri(), 
                null, 
                CalendarExtendedPropertiesColumns4.EVENT_ID.name + " = ?", 
                new String[] {eventId.toString()}, 
                CalendarExtendedPropertiesColumns4._ID.name);
        try {
            ColumnMappings mapping = new CalendarExtendedPropertiesColumnMappings4(c, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.putCurrentRecordIn(values);
                values.put(CalendarExtendedPropertiesBackupColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow("calendar_extended_properties", null, values);                
            }
        } finally {
            c.close();
        }
    }

	protected Cursor queryCalendars(Context context){
		// Only calendars whose ACCESS_LEVEL equals the fixed value 700 are selected, ordered by
		// _ID; count runs the same query, so its total matches extraction.
		Cursor calendars = context.getContentResolver().query(getProviderCalendarsUri(), null,
		        CalendarsColumns4.ACCESS_LEVEL.name + " = ?", 
		        new String[] {String.valueOf(700)},
				CalendarsColumns4._ID.name);
		return calendars;
	}
	
	protected Cursor queryEvents(Context context,long calendarId){
	    Cursor cursor ;
	    // Two filters exist because the events table may lack the DELETED column; when the column
	    // is present, only rows with deleted = 0 are kept.
	    if ( hasDeletedColumn(context) ) {
	        cursor = context.getContentResolver()
                     .query(getProviderEventsUri(),
                            null, 
                            CalendarEventsColumns4.CALENDAR_ID.name + " = ? AND " 
                            + CalendarEventsColumns4.DELETED.name + " = ? AND (" 
                            + CalendarEventsColumns4.TITLE.name + " IS NULL OR "+ CalendarEventsColumns4.TITLE.name + " <> ?) AND (" 
                            + CalendarEventsColumns4.DTSTART.name + " IS NULL OR "+ CalendarEventsColumns4.DTSTART.name + " <> ?) AND (" 
                            + CalendarEventsColumns4.DTEND.name + " IS NULL OR "+ CalendarEventsColumns4.DTEND.name + " <> ?) ", 
                            new String[] { String.valueOf(calendarId), "0", 
                                    "Fake event to work around a calendar issue.", 
                                    "157820400000", "157824000000" }, 
                            CalendarEventsColumns4._ID.name);
            
	    } else {
	        cursor = context.getContentResolver()
	                    .query(getProviderEventsUri(),
	                           null, 
	                           CalendarEventsColumns4.CALENDAR_ID.name + " = ? AND (" 
	                           + CalendarEventsColumns4.TITLE.name + " IS NULL OR "+ CalendarEventsColumns4.TITLE.name + " <> ?) AND (" 
	                           + CalendarEventsColumns4.DTSTART.name + " IS NULL OR "+ CalendarEventsColumns4.DTSTART.name + " <> ?) AND (" 
	                           + CalendarEventsColumns4.DTEND.name + " IS NULL OR "+ CalendarEventsColumns4.DTEND.name + " <> ?) ", 
	                            new String[] { String.valueOf(calendarId), 
	                                    "Fake event to work around a calendar issue.", 
	                                    "157820400000", "157824000000" }, 
	                                    CalendarEventsColumns4._ID.name);
	    }
		return cursor;
	}

	@Override
	public int count(Context context) {
		// Counts events, not calendars, by running the same event query for each selected calendar
		// and summing getCount.
		int count = 0;
		Cursor c = queryCalendars(context);
		try {
			int idIdx = c.getColumnIndexOrThrow(CalendarsColumns4._ID.name);
			while (c.moveToNext()) {
				Cursor events = queryEvents(context, c.getLong(idIdx));

				try {
					// Each event cursor is closed in finally before the next calendar is queried.
					count += events.getCount();
				} finally {
					events.close();
				}
			}
		} finally {
			c.close();
		}
		return count;
	}

	@Override
	public boolean isAvailable(Context context) {
		// Probes by running the calendar query and a full count; a null cursor or any exception on
		// the way yields false.
		boolean available = false;
		try {
			Cursor c = queryCalendars(context);
			if( c == null){
				if (c != null) {c.close();}
			} else {
				try{
					count(context);
				} finally {
					if (c != null) {c.close();}
				}
				available = true;
			}
		}catch (Exception e) {
			available = false;
		}
		return available;
	}

    public boolean hasDeletedColumn(Context context) {
        if(hasDeleted == null) {
            // This unfiltered query is used only to read the column names; its rows are never
            // read.
            Cursor c = context.getContentResolver().query(getProviderEventsUri(), null, null, null, null);
            try {
                hasDeleted = c.getColumnIndex(CalendarEventsColumns4.DELETED.name) >= 0;
            } finally {
                c.close();
            }
        }
        return hasDeleted;
    }

    protected boolean isSyncableCalendar(BackupContext context, Cursor c) {
        String accountName = c.getString(c.getColumnIndex(CalendarsColumns4._SYNC_ACCOUNT.name));
        return !TextUtils.isEmpty(accountName) && accountName.endsWith("@gmail.com");
    }
}
