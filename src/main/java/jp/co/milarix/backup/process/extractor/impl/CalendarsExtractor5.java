/*
 * Reuses the version-4 extraction flow unchanged, but reads calendar and event rows through the
 * version-5 mappings and decides syncability for each account through a helper.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.database.Cursor;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns5;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarEventsColumnMappings5;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarsColumnMappings5;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.util.ColumnMappings;

/**
 * Uses the version-5 row mappings and asks SyncAccountHelper whether the account syncs "calendar",
 * instead of checking the mail domain.
 */
public class CalendarsExtractor5 extends CalendarsExtractor4 {

    /**
     * Created lazily on the first syncable check from that call's context, then reused for every
     * later calendar by this instance, including in CalendarsExtractor8.
     */
    protected SyncAccountHelper mAccountUtil;

    @Override
    protected ColumnMappings toCalendarsMapping(Cursor c) {
        return new CalendarsColumnMappings5(c, 1);
    }

    @Override
    protected ColumnMappings toEventsMappings(Cursor c) {
        return new CalendarEventsColumnMappings5(c, 1);
    }

    @Override
    protected boolean isSyncableCalendar(BackupContext context, Cursor c) {
        if (mAccountUtil == null) {
            mAccountUtil = new SyncAccountHelper(context);
        }
        // The account is read by its version-5 column name and checked against the "calendar" sync
        // authority.
        String accountName = c.getString(c.getColumnIndex(CalendarsColumns5._SYNC_ACCOUNT.name));
        return mAccountUtil.isSyncable("calendar", accountName);
    }
}
