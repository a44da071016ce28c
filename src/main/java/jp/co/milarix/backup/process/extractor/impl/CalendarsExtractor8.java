/*
 * Points every provider query at the version-8 content URIs while keeping the version-5 row
 * mappings and the lazily created account helper. The inherited query builders still take their
 * column names from the version-4 definitions, so only the locations change, not the column names.
 * Syncability is checked against the "com.android.calendar" authority.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAlertsColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAttendeesColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarExtendedPropertiesColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarRemidersColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns8;
import jp.co.milarix.common.SyncAccountHelper;

public class CalendarsExtractor8 extends CalendarsExtractor5 {

    @Override
    public Uri getProviderCalendarsUri() {
        return CalendarsColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderEventsUri() {
        // Also used by hasDeletedColumn, whose cached answer is shared with every extractor
        // version in the process.
        return CalendarEventsColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderRemindersUri() {
        return CalendarRemidersColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderAlertsUri() {
        return CalendarAlertsColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderAttendeesUri() {
        return CalendarAttendeesColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderExtendedPropertiesUri() {
        return CalendarExtendedPropertiesColumns8.CONTENT_URI;
    }

    @Override
    protected boolean isSyncableCalendar(BackupContext context, Cursor c) {
        if (mAccountUtil == null) {
            mAccountUtil = new SyncAccountHelper(context);
        }
        // Reads the account by its version-8 column name before the authority check; the helper is
        // built once, as in CalendarsExtractor5.
        String accountName = c.getString(c.getColumnIndex(CalendarsColumns8._SYNC_ACCOUNT.name));
        return mAccountUtil.isSyncable("com.android.calendar", accountName);
    }
}
