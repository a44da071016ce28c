package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.data.schema.CalendarColumns;
import jp.co.milarix.backup.process.data.schema.CalendarsCursor5;
import jp.co.milarix.backup.process.data.schema.EventsContractV5;
import jp.co.milarix.backup.process.data.schema.mapping.EventsCursor5;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.common.ColumnMappedCursor;

/**
 * Calendar restorer for the newer provider schema. Events carry their account name and type, and
 * accounts are checked against sync adapters.
 */
public class CalendarsRestorer5 extends CalendarsRestorer4 {
	
	protected SyncAccountHelper mAccountUtil;

    @Override
    public void restore(RestoreContext session) {
        // Created before super.restore because deleteBeforeRestore uses it, and that runs first
        // inside restore.
        mAccountUtil = new SyncAccountHelper(session);
    	super.restore(session);
    }

    @Override
    protected ColumnMappedCursor toEventsMappings(Cursor backupedEvents) {
    	return new EventsCursor5(backupedEvents, 2);
    }
    
    /**
     * Like the parent check, but account type must also be non-empty and match.
     */
    @Override
    protected boolean queryExistingEvent(RestoreContext session,
			ContentValues item) {
		final String eventUid = item.getAsString(EventsContractV5.ACCOUNT_NAME.name);
		final String eventUid2 = item.getAsString(EventsContractV5.ACCOUNT_TYPE.name);
		final String eventOriginalId2 = item
				.getAsString(EventsContractV5.SYNC_ID.name);
		if (!TextUtils.isEmpty(eventUid) && !TextUtils.isEmpty(eventUid2) && !TextUtils.isEmpty(eventOriginalId2)) {
			Cursor events = session.getContentResolver().query(
					getProviderEventsUri(),
					new String[] {EventsContractV5.ID.name},
					eventsTable() + "." + EventsContractV5.ACCOUNT_NAME.name + " = ? AND " + eventsTable() + "." + EventsContractV5.ACCOUNT_TYPE.name + " = ? AND " + eventsTable() + "." + EventsContractV5.SYNC_ID.name + " = ?",
					new String[] { eventUid, eventUid2, eventOriginalId2 }, null);
			try {
				return events.moveToNext();
			} finally {
				events.close();
			}
		} else {
			return false;
		}
	}
    
    /**
     * Besides the calendar id, the event takes the destination calendar's account name and type.
     */
    @Override
    protected void assignToCalendar(ContentValues lastDestCalendar, ContentValues values) {
		values.put(EventsContractV5.CALENDAR_ID.name, lastDestCalendar.getAsLong(CalendarsCursor5.ID.name));
		values.put(EventsContractV5.ACCOUNT_NAME.name, lastDestCalendar.getAsString(CalendarsCursor5.ACCOUNT_NAME.name));
		values.put(EventsContractV5.ACCOUNT_TYPE.name, lastDestCalendar.getAsString(CalendarsCursor5.ACCOUNT_TYPE.name));
    }
    
    @Override
	public ContentValues resolveCalendar(RestoreContext session, String feedId,
			String accountName, String accountType, String calendarDisplayName) {
		if (session.doesRestoreSyncData()) {
			Cursor calendars = session.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsCursor5.ACCESS_LEVEL.name + " = ?",
					new String[] { String
							.valueOf(700) },
					null);
			try {
				ContentValues preferableCalendar = null;
				ContentValues sameNamedCalendar = null;
				ContentValues sameTypeCalendar = null;
				CalendarsCursor5 calendarRows = new CalendarsCursor5(calendars);
				ContentValues calendar = new ContentValues();
				while (calendarRows.moveToNext()) {
					calendar.clear();
					calendarRows.putCurrentRecordIn(calendar);
					String calendarUrl = calendar.getAsString(CalendarsCursor5.URL.name);
					if (feedId != null && !TextUtils.isEmpty(calendarUrl)) {
						Matcher m = urlPattern.matcher(calendarUrl);
						if (m.matches()) {
							String existingFeedId = Uri.decode(m.group(1));
							if (feedId.equals(existingFeedId)) {
								return calendar;
							}
						}
					}
					// The same-name candidate must also match the account type here.
					if (sameNamedCalendar == null
							&& TextUtils.equals(
									accountName,
									calendar.getAsString(CalendarsCursor5.ACCOUNT_NAME.name))
							&& TextUtils.equals(
									accountType,
									calendar.getAsString(CalendarsCursor5.ACCOUNT_TYPE.name))
									&& TextUtils.equals(
											calendarDisplayName,
											calendar.getAsString(CalendarsCursor5.DISPLAY_NAME.name))) {
						sameNamedCalendar = new ContentValues(calendar);
					}
					// A calendar counts as default when its account name equals its owner account,
					// independent of the backed-up account.
					boolean isDefaultCalendar = TextUtils.equals(
							calendar.getAsString(CalendarsCursor5.ACCOUNT_NAME.name),
							calendar.getAsString(CalendarsCursor5.OWNER_ACCOUNT.name));
					if (preferableCalendar == null && isDefaultCalendar) {
						preferableCalendar = new ContentValues(calendar);
					}

					if (sameTypeCalendar == null && !isDefaultCalendar) {
						sameTypeCalendar = new ContentValues(calendar);
					}
				}
				if (sameNamedCalendar != null) {
					return sameNamedCalendar;
				}
				if (preferableCalendar != null) {
					return preferableCalendar;
				}
				return sameTypeCalendar;
			} finally {
				calendars.close();
			}
		} else {
			{
				Cursor calendars = session.getContentResolver()
						.query(getProviderCalendarsUri(), null,
								CalendarsCursor5.ACCESS_LEVEL.name + " = ?",
								new String[] { String.valueOf(700) }, null);
				try {
					CalendarsCursor5 calendarRows = new CalendarsCursor5(calendars);
					ContentValues calendar = new ContentValues();
					// Without sync data, the first owned calendar whose account name and type both
					// equal the backed-up ones is taken.
					while (calendarRows.moveToNext()) {
						calendar.clear();
						calendarRows.putCurrentRecordIn(calendar);
						final String accountName2 = calendar.getAsString(CalendarsCursor5.ACCOUNT_TYPE.name);
						final String srcName = calendar.getAsString(EventsContractV5.ACCOUNT_NAME.name);
						final String type2 = calendar.getAsString(EventsContractV5.ACCOUNT_TYPE.name);
						
						if (srcName.equals(accountName) && type2.equals(accountType)) {
							return calendar;
						}

					}
				} finally {
					calendars.close();
				}
			}
			// Only when the backed-up account is blank, as restore pattern 1 leaves it, does this
			// fall back to the first owned calendar of type "com.google". Otherwise the result is
			// null and the calendar's events are skipped.
			if (TextUtils.isEmpty(accountName) && TextUtils.isEmpty(accountType)) {
				Cursor calendars = session.getContentResolver().query(
						getProviderCalendarsUri(),
						null,
						CalendarsCursor5.ACCESS_LEVEL.name + " = ?",
						new String[] { String
								.valueOf(700) },
						null);

				try {
					CalendarsCursor5 calendarRows = new CalendarsCursor5(calendars);
					ContentValues calendar = new ContentValues();
					while (calendarRows.moveToNext()) {
						calendar.clear();
						calendarRows.putCurrentRecordIn(calendar);
						final String type2 = calendar.getAsString(EventsContractV5.ACCOUNT_TYPE.name);

						if (type2.equals("com.google")) {
							return calendar;
						}

					}
				} finally {
					calendars.close();
				}
			}
			return null;
		}
	}

	protected String getCalendarAuthority() {
		return "calendar";
	}

    @Override
    protected void deleteBeforeRestore(RestoreContext session) {
        Cursor backupedCalendars = session.getContentResolver().query(
            getProviderCalendarsUri(), null, null, null, null);
        try {
	        CalendarsCursor5 calendarsCursor = new CalendarsCursor5(backupedCalendars);
	        ContentValues cv = new ContentValues();
	        while (calendarsCursor.moveToNext()) {
            	cv.clear();
            	calendarsCursor.putCurrentRecordIn(cv);

            	final String type = cv.getAsString(CalendarsCursor5.ACCOUNT_TYPE.name);
            	// Only events in calendars whose account type is not a sync adapter for the
            	// "calendar" authority are deleted.
            	if(mAccountUtil.isSyncable(getCalendarAuthority(), type) == false) {
            		session.getContentResolver().delete(
            				getProviderEventsUri(),
            				EventsContractV5.CALENDAR_ID + " = ?",
            				new String[] { cv.getAsString(CalendarsCursor5.ID.name) });
            	}
            }
        } finally {
            backupedCalendars.close();
        }
    }
    
	@Override
	public CalendarColumns toCalendarColumns(Cursor backupedEvents) {
		return new CalendarsCursor5(backupedEvents);
	}

}
