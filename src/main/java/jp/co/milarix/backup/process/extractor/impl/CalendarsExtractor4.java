package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.schema.calendar.AlertsContract;
import jp.co.milarix.backup.process.schema.calendar.AttendeesContract;
import jp.co.milarix.backup.process.schema.calendar.CalendarsContract;
import jp.co.milarix.backup.process.schema.calendar.EventsContract;
import jp.co.milarix.backup.process.schema.calendar.ExtendedPropertiesContract;
import jp.co.milarix.backup.process.schema.calendar.RemindersContract;
import jp.co.milarix.backup.process.schema.calendar.mapping.AlertsCursor;
import jp.co.milarix.backup.process.schema.calendar.mapping.AttendeesCursor;
import jp.co.milarix.backup.process.schema.calendar.mapping.CalendarsCursor4;
import jp.co.milarix.backup.process.schema.calendar.mapping.EventsCursor2;
import jp.co.milarix.backup.process.schema.calendar.mapping.ExtendedPropertiesCursor;
import jp.co.milarix.backup.process.schema.calendar.mapping.RemindersCursor;
import jp.co.milarix.backup.process.schema.calendar.tables.AlertsColumns;
import jp.co.milarix.backup.process.schema.calendar.tables.AttendeesColumns;
import jp.co.milarix.backup.process.schema.calendar.tables.CalendarEventsColumns;
import jp.co.milarix.backup.process.schema.calendar.tables.CalendarsColumns;
import jp.co.milarix.backup.process.schema.calendar.tables.ExtendedPropertiesColumns;
import jp.co.milarix.backup.process.schema.calendar.tables.RemindersColumns;
import jp.co.milarix.common.ColumnMappedCursor;

/**
 * Copies calendars, their events, and each event's reminders, attendees, extended properties and
 * alerts into the temporary database. Every row is tagged with the backup id. Subclasses swap
 * URIs, mappings and the syncable test.
 */
public class CalendarsExtractor4 extends AbstractExtractor implements
		CalendarsExtractor {

    public Uri getProviderCalendarsUri() {
        return CalendarsContract.CONTENT_URI;
    }

    public Uri getProviderEventsUri() {
        return EventsContract.CONTENT_URI;
    }
    
    public Uri getProviderRemindersUri() {
        return RemindersContract.CONTENT_URI;
    }
    
    public Uri getProviderAlertsUri() {
        return AlertsContract.CONTENT_URI;
    }
    
    public Uri getProviderAttendeesUri() {
        return AttendeesContract.CONTENT_URI;
    }
    
    public Uri getProviderExtendedPropertiesUri() {
        return ExtendedPropertiesContract.CONTENT_URI;
    }
	
	/**
	 * Static, so it is shared by every instance and subclass. The DELETED probe runs once per
	 * process, against the events URI of whichever extractor asks first.
	 */
	private static Boolean hasDeleted = null;

	@Override
	public void extract(BackupContext context) {
		// The total comes from count(), and onProgress fires once per event. Both use queryEvents,
		// so the filters stay identical.
		context.getProgressCallback().started(count(context));
		try{
		    extractCalendars(context);
		}catch(RuntimeException e){
		    context.getProgressCallback().errored(e);
		    e(e);
		    throw e;
		}
		
		context.getProgressCallback().finished();
	}

	protected void extractCalendars(BackupContext context){
	    Cursor c = queryCalendars(context);
        try {
        	ColumnMappedCursor mapping = toCalendarsMapping(c);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // extractEvents returns silently on cancel. The next calendar row reports onCancel
                // here, but none follows if it was the last calendar.
                if (context.isCancelRequested()) {
                    context.getProgressCallback().canceled();
                    return;
                }
                values.clear();
                mapping.fillValues(values);
                // SYNCABLE is always written as 0 or 1, overriding anything the mapping filled.
                boolean isSyncable = isSyncableCalendar(context, mapping);
                if (isSyncable) {
                    values.put(CalendarsColumns.SYNCABLE.name, 1);
                } else {
                    values.put(CalendarsColumns.SYNCABLE.name, 0);
                }
                // The calendar ID must be present: it keys the events query for this calendar.
                Long id = values.getAsLong(CalendarsColumns.ID.name);
                values.put(CalendarsColumns.BACKUP_ID.name, context.getBackupId());
                // insertOrThrow: a constraint failure aborts the whole extraction through the
                // handler in extract.
                context.getTemporaryDatabase().insertOrThrow("calendars", null,
                        values);
                
                extractEvents(context, id);
            }
        } finally {
            c.close();
        }
	}
	
	protected ColumnMappedCursor toCalendarsMapping(Cursor c){
		ColumnMappedCursor mapping = new CalendarsCursor4(c, 1);
		return mapping;
	}
  
    protected void extractEvents(BackupContext context, Long calendarId) {
        Cursor c = queryEvents(context, calendarId);
      
        try {
        	ColumnMappedCursor mapping = toEventsMappings(c);

            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                if (context.isCancelRequested()) {
                    return;
                }
                // The finally counts progress for every event, even one whose insert or child copy
                // throws, before the exception propagates.
                try {
                    values.clear();
                    mapping.fillValues(values);
                    Long eventId = values.getAsLong(CalendarEventsColumns.ID.name);
                    values.put(CalendarEventsColumns.BACKUP_ID.name, context.getBackupId());
                    context.getTemporaryDatabase().insertOrThrow("calendar_events", null, values);
                    extractRemiders(context, eventId);
                    extractAttendees(context, eventId);
                    extractExtendedProperties(context, eventId);
                    // Only alerts are optional. Their failure is logged and the event is kept,
                    // while reminder, attendee or property failures abort.
                    try {
                        extractAlerts(context, eventId);
                    } catch(Exception e) {
                        w("cannot extract event alerts.", e);
                    }
                } finally {
                    context.getProgressCallback().processed();   
                }
            }
        } finally {
            c.close();
        }
    }
  
	protected ColumnMappedCursor toEventsMappings(Cursor c){
		ColumnMappedCursor mapping = new EventsCursor2(c, 1);
		return mapping;
	}

    /**
     * The child copies share one shape: rows for one event id, ordered by their own ID, with
     * BACKUP_ID added. Table names such as "calendar_remiders" must match the temporary schema
     * exactly.
     */
    protected void extractRemiders(BackupContext context, Long eventId) {
        Cursor c = context.getContentResolver().query(getProviderRemindersUri(), 
                null, 
                RemindersContract.EVENT_ID.name + " = ?", 
                new String[] {eventId.toString()}, 
                RemindersContract.ID.name);
        try {
            RemindersCursor mapping = new RemindersCursor(c, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.fillValues(values);
                values.put(RemindersColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow("calendar_remiders", null, values);
            }
        } finally {
            c.close();
        }
    }
    
    protected void extractAlerts(BackupContext context, Long eventId) {
        Cursor c = context.getContentResolver().query(getProviderAlertsUri(), 
                null, 
                AlertsContract.EVENT_ID.name + " = ?", 
                new String[] {eventId.toString()}, 
                AlertsContract.ID.name);
        try {
            AlertsCursor mapping = new AlertsCursor(c, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.fillValues(values);
                values.put(AlertsColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow("calendar_alerts", null, values);
            }
        } finally {
            c.close();
        }
    }
    
    protected void extractAttendees(BackupContext context, Long eventId) {
        Cursor c = context.getContentResolver().query(getProviderAttendeesUri(), 
                null, 
                AttendeesContract.EVENT_ID.name + " = ?", 
                new String[] {eventId.toString()}, 
                AttendeesContract.ID.name);
        try {
            AttendeesCursor mapping = new AttendeesCursor(c, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.fillValues(values);
                values.put(AttendeesColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow("calendar_attendees", null, values);
                
            }
        } finally {
            c.close();
        }
    }
    
    protected void extractExtendedProperties(BackupContext context, Long eventId) {
        Cursor c = context.getContentResolver().query(getProviderExtendedPropertiesUri(), 
                null, 
                ExtendedPropertiesContract.EVENT_ID.name + " = ?", 
                new String[] {eventId.toString()}, 
                ExtendedPropertiesContract.ID.name);
        try {
            ExtendedPropertiesCursor mapping = new ExtendedPropertiesCursor(c, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.fillValues(values);
                values.put(ExtendedPropertiesColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow("calendar_extended_properties", null, values);                
            }
        } finally {
            c.close();
        }
    }

	/**
	 * Only calendars whose access level equals 700 are taken, ordered by ID. isAvailable treats a
	 * null cursor as unavailable.
	 */
	protected Cursor queryCalendars(Context context){
		Cursor calendars = context.getContentResolver().query(getProviderCalendarsUri(), null,
		        CalendarsContract.ACCESS_LEVEL.name + " = ?", 
		        new String[] {String.valueOf(700)},
				CalendarsContract.ID.name);
		return calendars;
	}
	
	/**
	 * Excludes events whose title equals the literal string, or whose DTSTART or DTEND equals the
	 * listed values. NULL in those columns still passes. With a DELETED column, only rows with
	 * DELETED = 0 are kept.
	 */
	protected Cursor queryEvents(Context context,long calendarId){
	    Cursor cursor ;
	    // Both branches must apply the same filters apart from DELETED, or count() and extraction
	    // disagree.
	    if ( hasDeletedColumn(context) ) {
	        cursor = context.getContentResolver()
                     .query(getProviderEventsUri(),
                            null, 
                            EventsContract.CALENDAR_ID.name + " = ? AND " 
                            + EventsContract.DELETED.name + " = ? AND (" 
                            + EventsContract.TITLE.name + " IS NULL OR "+ EventsContract.TITLE.name + " <> ?) AND (" 
                            + EventsContract.DTSTART.name + " IS NULL OR "+ EventsContract.DTSTART.name + " <> ?) AND (" 
                            + EventsContract.DTEND.name + " IS NULL OR "+ EventsContract.DTEND.name + " <> ?) ", 
                            new String[] { String.valueOf(calendarId), "0", 
                                    "Fake event to work around a calendar issue.", 
                                    "157820400000", "157824000000" }, 
                            EventsContract.ID.name);
            
	    } else {
	        cursor = context.getContentResolver()
	                    .query(getProviderEventsUri(),
	                           null, 
	                           EventsContract.CALENDAR_ID.name + " = ? AND (" 
	                           + EventsContract.TITLE.name + " IS NULL OR "+ EventsContract.TITLE.name + " <> ?) AND (" 
	                           + EventsContract.DTSTART.name + " IS NULL OR "+ EventsContract.DTSTART.name + " <> ?) AND (" 
	                           + EventsContract.DTEND.name + " IS NULL OR "+ EventsContract.DTEND.name + " <> ?) ", 
	                            new String[] { String.valueOf(calendarId), 
	                                    "Fake event to work around a calendar issue.", 
	                                    "157820400000", "157824000000" }, 
	                                    EventsContract.ID.name);
	    }
		return cursor;
	}

	/**
	 * Sums events per calendar under the same filters as extraction. It opens one events cursor
	 * per calendar.
	 */
	@Override
	public int count(Context context) {
		int count = 0;
		Cursor c = queryCalendars(context);
		try {
			int idIdx = c.getColumnIndexOrThrow(CalendarsContract.ID.name);
			while (c.moveToNext()) {
				Cursor events = queryEvents(context, c.getLong(idIdx));

				try {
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
		// count() runs only to prove the queries work, and its value is dropped. Any exception
		// means unavailable.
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

    /**
     * Probes with one unfiltered events query; the result is then cached for the life of the
     * process.
     */
    public boolean hasDeletedColumn(Context context) {
        if(hasDeleted == null) {
            Cursor c = context.getContentResolver().query(getProviderEventsUri(), null, null, null, null);
            try {
                hasDeleted = c.getColumnIndex(EventsContract.DELETED.name) >= 0;
            } finally {
                c.close();
            }
        }
        return hasDeleted;
    }

    protected boolean isSyncableCalendar(BackupContext context, Cursor c) {
        String accountName = c.getString(c.getColumnIndex(CalendarsContract.SYNC_ACCOUNT.name));
        return !TextUtils.isEmpty(accountName) && accountName.endsWith("@gmail.com");
    }
}
