package jp.co.milarix.backup.process.extractor.impl;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.schema.calendar.AlertColumns;
import jp.co.milarix.backup.process.schema.calendar.AttendeeColumns;
import jp.co.milarix.backup.process.schema.calendar.CalendarColumns;
import jp.co.milarix.backup.process.schema.calendar.EventColumns;
import jp.co.milarix.backup.process.schema.calendar.ExtendedPropertyColumns;
import jp.co.milarix.backup.process.schema.calendar.ReminderColumns;
import jp.co.milarix.common.SyncAccountHelper;

/**
 * Reads from the CalendarColumns-family URIs and keeps the version-5 mappings. Syncability is
 * checked with a different key.
 */
public class CalendarsExtractor8 extends CalendarsExtractor5 {

    @Override
    public Uri getProviderCalendarsUri() {
        return CalendarColumns.CONTENT_URI;
    }

    /**
     * hasDeletedColumn probes this URI only if no extractor has filled the shared static cache
     * before.
     */
    @Override
    public Uri getProviderEventsUri() {
        return EventColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderRemindersUri() {
        return ReminderColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderAlertsUri() {
        return AlertColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderAttendeesUri() {
        return AttendeeColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderExtendedPropertiesUri() {
        return ExtendedPropertyColumns.CONTENT_URI;
    }

    @Override
    protected boolean isSyncableCalendar(BackupContext context, Cursor c) {
        if (mAccountUtil == null) {
            mAccountUtil = new SyncAccountHelper(context);
        }
        String accountName = c.getString(c.getColumnIndex(CalendarColumns.ACCOUNT_NAME.name));
        // The key is "com.android.calendar", not the "calendar" used by CalendarsExtractor5. The
        // name still comes from ACCOUNT_NAME.
        return mAccountUtil.isSyncable("com.android.calendar", accountName);
    }
}
