/*
 * Copies the device call log, newest first, into the temporary database's calllog table, stamping
 * each row with the backup id, while keeping at most LIMIT rows each of incoming, outgoing and
 * missed calls. count repeats the same capped walk without writing anything. isAvailable only
 * checks that the call-log query returns a cursor. Rows of any other call type leave the switch
 * uncapped and are inserted by extract, but add nothing to count's total. Progress starts with the
 * full cursor size, and processed is reported only for rows actually inserted.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.media.columns.CallLogBaseColumns;
import jp.co.milarix.backup.process.columns.NoteRowColumns;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;

/**
 * 通話履歴のバックアップを行うコントローラ。
 * 
 * 
 */
public class CallLogsExtractorDocomoBackup4 extends AbstractExtractor
    implements CallLogsExtractor {

    /** 通話履歴１種類あたりの件数制限 */
    private static final int LIMIT = 30;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void extract(BackupContext context) {
        // Because the cursor is ordered newest first, the per-type cap of LIMIT keeps the most
        // recent calls of each type; e.g. with 40 incoming calls, only the latest 30 are copied.
        Cursor callLogs = query(context);
        try {
            int countIncoming = 0;
            int countOutgoing = 0;
            int countMissed = 0;
            // This total is every call-log row, including rows later skipped by the caps, so the
            // processed calls can end short of it.
            context.getProgressCallback().started(callLogs.getCount());

            NoteRowColumns mapping = new NoteRowColumns(callLogs, 0x01);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                if (context.isCancelRequested()) {
                    context.getProgressCallback().canceled();
                    return;
                }
                boolean isSuccess = false;
                try {
                    values.clear();
                    mapping.fillValues(values);

                    // The cases are the Calls type values; a type matching no case leaves the
                    // switch and is inserted with no limit.
                    switch(values.getAsInteger(CallLogBaseColumns.type.name)) {
                    case Calls.INCOMING_TYPE:
                        // A continue inside the try still runs the finally below, but isSuccess is
                        // still false, so a capped row is neither inserted nor reported. E.g. the
                        // 31st incoming call is skipped while outgoing and missed calls keep
                        // counting.
                        if(countIncoming >= LIMIT) {
                            continue;
                        }
                        ++countIncoming;
                        break;
                    case Calls.OUTGOING_TYPE:
                        if(countOutgoing >= LIMIT) {
                            continue;
                        }
                        ++countOutgoing;
                        break;
                    case Calls.MISSED_TYPE:
                        if(countMissed >= LIMIT) {
                            continue;
                        }
                        ++countMissed;
                        break;
                    }
                    
                    // insertOrThrow turns a failed insert into an android SQLException, which is a
                    // RuntimeException, so the outer catch reports errored, logs it and rethrows.
                    values.put(CallLogBaseColumns.BACKUP_ID.name, context.getBackupId());
                    context.getTemporaryDatabase().insertOrThrow("calllog", null, values);
                    isSuccess = true;
                } finally {
                    if (isSuccess) {
                        context.getProgressCallback().processed();
                    }
                }
            }
        } catch (RuntimeException e) {
            context.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } finally {
            // The cursor is closed on every exit, including a cancel return and a rethrown error;
            // finished is reached only when the loop ends normally.
            callLogs.close();
        }
        
        context.getProgressCallback().finished();
    }
    
    /**
     * 通話履歴を読み出すCursorを取得する。
     * 
     * @param context {@link BackupContext}。
     * @return 通話履歴のCursor。
     */
    protected Cursor query(Context context) {
        // With no projection and no selection, this returns every column of every call, newest
        // first; extract, count and isAvailable all read through this method, and subclasses may
        // override it.
        return context.getContentResolver().query(
                Calls.CONTENT_URI, 
                null,
                null,
                null,
                Calls.DATE + " DESC");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int count(Context context) {
        Cursor callLogs = query(context);
        try {
            int countIncoming = 0;
            int countOutgoing = 0;
            int countMissed = 0;

            NoteRowColumns mapping = new NoteRowColumns(callLogs, 0x01);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                values.clear();
                mapping.fillValues(values);
    
                switch(values.getAsInteger(CallLogBaseColumns.type.name)) {
                case Calls.INCOMING_TYPE:
                    if(countIncoming >= LIMIT) {
                        continue;
                    }
                    ++countIncoming;
                    break;
                case Calls.OUTGOING_TYPE:
                    if(countOutgoing >= LIMIT) {
                        continue;
                    }
                    ++countOutgoing;
                    break;
                case Calls.MISSED_TYPE:
                    if(countMissed >= LIMIT) {
                        continue;
                    }
                    ++countMissed;
                    break;
                }
                
            }
            // Only the three capped counters are summed, so the result is at most 3 × LIMIT = 90.
            return countIncoming + countOutgoing + countMissed;
        } catch (RuntimeException e) {
            logError(e);
            throw e;
        } finally {
            callLogs.close();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable(Context context) {
        // Any exception from the query yields false instead of propagating.
        try {
            Cursor cursor = query(context);
            boolean ret = cursor != null;
            if (cursor != null) {
                cursor.close();
            }
            return ret;
        } catch (Exception e) {
            return false;
        }
    }

}
