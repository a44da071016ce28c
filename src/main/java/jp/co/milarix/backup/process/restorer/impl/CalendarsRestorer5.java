/*
 * Adapts the calendar restore to the Columns5 provider schema, keeping the base restore flow but
 * changing how events are tied to accounts and how target calendars are chosen. restore creates a
 * SyncAccountHelper for the session before running the base restore, and deleteBeforeRestore
 * depends on that helper. Inserted events carry the target calendar's sync account name and type
 * as well as its id, and the duplicate-event check also compares the account type. When sync data
 * is not restored, a target calendar must match both the account name and the account type.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.data.schema.CalendarColumns;
import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns5;
import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns5;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarEventsColumnMappings5;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.util.ColumnMappings;

public class CalendarsRestorer5 extends CalendarsRestorer4 {
	
	/**
	 * Created per restore call and null before the first one; deleteBeforeRestore dereferences it.
	 */
	protected SyncAccountHelper mAccountUtil;

    @Override
    public void restore(RestoreContext session) {
        // Must be set before super.restore, because the base restore may call deleteBeforeRestore,
        // which needs the helper.
        mAccountUtil = new SyncAccountHelper(session);
    	super.restore(session);
    }

    @Override
    protected ColumnMappings toEventsMappings(Cursor backupedEvents) {
    	return new CalendarEventsColumnMappings5(backupedEvents, 2);
    }
    
    /**
     * Works as in the base class, but the account type must also be non-empty and equal; if any of
     * the three values is empty, it returns false without a query.
     */
    @Override
    protected boolean queryExistingEvent(RestoreContext session,
			ContentValues item) {
		final String syncAccount = item.getAsString(CalendarEventsColumns5._SYNC_ACCOUNT.name);
		final String syncAccountType = item.getAsString(CalendarEventsColumns5._SYNC_ACCOUNT_TYPE.name);
		final String syncId = item
				.getAsString(CalendarEventsColumns5._SYNC_ID.name);
		if (!TextUtils.isEmpty(syncAccount) && !TextUtils.isEmpty(syncAccountType) && !TextUtils.isEmpty(syncId)) {
			Cursor events = session.getContentResolver().query(
					getProviderEventsUri(),
					new String[] {CalendarEventsColumns5._ID.name},
					eventsTable() + "." + CalendarEventsColumns5._SYNC_ACCOUNT.name + " = ? AND " + eventsTable() + "." + CalendarEventsColumns5._SYNC_ACCOUNT_TYPE.name + " = ? AND " + eventsTable() + "." + CalendarEventsColumns5._SYNC_ID.name + " = ?",
					new String[] { syncAccount, syncAccountType, syncId }, null);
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
     * Besides the calendar id, copies the target calendar's sync account name and type onto the
     * event, replacing any backed-up values, so the event's account always follows its calendar.
     */
    @Override
    protected void assignToCalendar(ContentValues lastDestCalendar, ContentValues values) {
		values.put(CalendarEventsColumns5.CALENDAR_ID.name, lastDestCalendar.getAsLong(CalendarsColumns5._ID.name));
		values.put(CalendarEventsColumns5._SYNC_ACCOUNT.name, lastDestCalendar.getAsString(CalendarsColumns5._SYNC_ACCOUNT.name));
		values.put(CalendarEventsColumns5._SYNC_ACCOUNT_TYPE.name, lastDestCalendar.getAsString(CalendarsColumns5._SYNC_ACCOUNT_TYPE.name));
    }
    
    /**
     * Scans as the base class does, with two changes: a same-named match also requires an equal
     * account type, and a calendar counts as preferred when its own sync account equals its
     * OWNERACCOUNT rather than the backup's account.
     */
    @Override
	public ContentValues resolveCalendar(RestoreContext session, String feedId,
			String accountName, String accountType, String calendarDisplayName) {
		if (session.doesRestoreSyncData()) {
			Cursor calendars = session.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsColumns5.ACCESS_LEVEL.name + " = ?",
					new String[] { String
							.valueOf(700) },
					null);
			try {
				ContentValues preferableCalendar = null;
				ContentValues sameNamedCalendar = null;
				ContentValues sameTypeCalendar = null;
				CalendarsColumns5 calendarRows = new CalendarsColumns5(calendars);
				ContentValues calendar = new ContentValues();
				while (calendarRows.moveToNext()) {
					calendar.clear();
					calendarRows.putCurrentRecordIn(calendar);
					String calendarUrl = calendar.getAsString(CalendarsColumns5.URL.name);
					if (feedId != null && !TextUtils.isEmpty(calendarUrl)) {
						Matcher m = urlPattern.matcher(calendarUrl);
						if (m.matches()) {
							String existingFeedId = Uri.decode(m.group(1));
							if (feedId.equals(existingFeedId)) {
								return calendar;
							}
						}
					}
					if (sameNamedCalendar == null
							&& TextUtils.equals(
									accountName,
									calendar.getAsString(CalendarsColumns5._SYNC_ACCOUNT.name))
							&& TextUtils.equals(
									accountType,
									calendar.getAsString(CalendarsColumns5._SYNC_ACCOUNT_TYPE.name))
									&& TextUtils.equals(
											calendarDisplayName,
											calendar.getAsString(CalendarsColumns5.DISPLAYNAME.name))) {
						sameNamedCalendar = new ContentValues(calendar);
					}
					boolean isDefaultCalendar = TextUtils.equals(
							calendar.getAsString(CalendarsColumns5._SYNC_ACCOUNT.name),
							calendar.getAsString(CalendarsColumns5.OWNERACCOUNT.name));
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
				// Without sync data, returns the first ACCESS_LEVEL 700 calendar whose sync
				// account name and type both equal the backup's; a null on the device side never
				// matches.
				Cursor calendars = session.getContentResolver()
						.query(getProviderCalendarsUri(), null,
								CalendarsColumns5.ACCESS_LEVEL.name + " = ?",
								new String[] { String.valueOf(700) }, null);
				try {
					CalendarsColumns5 calendarRows = new CalendarsColumns5(calendars);
					ContentValues calendar = new ContentValues();
					while (calendarRows.moveToNext()) {
						calendar.clear();
						calendarRows.putCurrentRecordIn(calendar);
						final String srcName = calendar.getAsString(CalendarEventsColumns5._SYNC_ACCOUNT.name);
						final String srcType = calendar.getAsString(CalendarEventsColumns5._SYNC_ACCOUNT_TYPE.name);
						
						if (srcName != null && srcName.equals(accountName) && srcType != null && srcType.equals(accountType)) {
							return calendar;
						}

					}
				} finally {
					calendars.close();
				}
			}
			// Only when the backup calendar had neither an account name nor a type is a fallback
			// tried: the first calendar whose account type equals the literal checked below.
			// Otherwise the result is null.
			if (TextUtils.isEmpty(accountName) && TextUtils.isEmpty(accountType)) {
				Cursor calendars = session.getContentResolver().query(
						getProviderCalendarsUri(),
						null,
						CalendarsColumns5.ACCESS_LEVEL.name + " = ?",
						new String[] { String
								.valueOf(700) },
						null);

				try {
					CalendarsColumns5 calendarRows = new CalendarsColumns5(calendars);
					ContentValues calendar = new ContentValues();
					while (calendarRows.moveToNext()) {
						calendar.clear();
						calendarRows.putCurrentRecordIn(calendar);
						final String srcType = calendar.getAsString(CalendarEventsColumns5._SYNC_ACCOUNT_TYPE.name);

						if ("com.google".equals(srcType)) {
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

	/**
	 * Authority passed to isSyncable in deleteBeforeRestore; a subclass can override it for a
	 * provider with another authority name.
	 */
	protected String getCalendarAuthority() {
		return "calendar";
	}

    /**
     * Unlike the base class, which spares calendars by account-name suffix, this deletes the
     * events of every calendar whose account type the helper reports as not syncable for the
     * calendar authority. Calendars of syncable types keep their events.
     */
    @Override
    protected void deleteBeforeRestore(RestoreContext session) {
        Cursor backupedCalendars = session.getContentResolver().query(
            getProviderCalendarsUri(), null, null, null, null);
        try {
	        CalendarsColumns5 calendarsCursor = new CalendarsColumns5(backupedCalendars);
	        ContentValues cv = new ContentValues();
	        while (calendarsCursor.moveToNext()) {
            	cv.clear();
            	calendarsCursor.putCurrentRecordIn(cv);

            	final String type = cv.getAsString(CalendarsColumns5._SYNC_ACCOUNT_TYPE.name);
            	if(mAccountUtil.isSyncable(getCalendarAuthority(), type) == false) {
            		session.getContentResolver().delete(
            				getProviderEventsUri(),
            				CalendarEventsColumns5.CALENDAR_ID + " = ?",
            				new String[] { cv.getAsString(CalendarsColumns5._ID.name) });
            	}
            }
        } finally {
            backupedCalendars.close();
        }
    }
    
	@Override
	public CalendarColumns toCalendarColumns(Cursor backupedEvents) {
		return new CalendarColumns(backupedEvents);
	}

}
