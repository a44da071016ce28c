package jp.co.milarix.backup.process.extractor.impl;

import android.database.Cursor;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.schema.calendar.CalendarsCursor5;
import jp.co.milarix.backup.process.schema.calendar.mapping.CalendarsCursor5Rows;
import jp.co.milarix.backup.process.schema.calendar.mapping.EventsCursor5;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.common.ColumnMappedCursor;

/**
 * Uses the version-5 row mappings and asks SyncAccountHelper whether the account syncs "calendar",
 * instead of checking the mail domain.
 */
public class CalendarsExtractor5 extends CalendarsExtractor4 {

    protected SyncAccountHelper mAccountUtil;

    @Override
    protected ColumnMappedCursor toCalendarsMapping(Cursor c) {
        ColumnMappedCursor mapping = new CalendarsCursor5Rows(c, 1);
        return mapping;
    }

    @Override
    protected ColumnMappedCursor toEventsMappings(Cursor c) {
        ColumnMappedCursor mapping = new EventsCursor5(c, 1);
        return mapping;
    }

    @Override
    protected boolean isSyncableCalendar(BackupContext context, Cursor c) {
        // Created lazily on the first calendar row and reused for the rest of this instance.
        if (mAccountUtil == null) {
            mAccountUtil = new SyncAccountHelper(context);
        }
        String accountName = c.getString(c.getColumnIndex(CalendarsCursor5.ACCOUNT_NAME.name));
        return mAccountUtil.isSyncable("calendar", accountName);
    }
}
