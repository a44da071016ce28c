/*
 * Copies the current backup's alarms from the temporary database into the SecClockColumns
 * provider. restore can wipe the provider first. It wraps the backup cursor in ImageCursorBase to
 * copy stored columns into ContentValues, then fills gaps with defaults, converts the snooze and
 * SBD duration columns and drops transient entries. It inserts each row and reports progress for
 * every one. count runs the same query, so it matches the total given to started.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.dataaccess.def.AlarmsColumnsSecClockpackage;
import jp.co.milarix.backup.process.launcher.shortcut.SecClockColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.backup.process.columns.ImageCursorBase;
import jp.co.milarix.backup.process.restorer.AlarmsRestorer;
import jp.co.milarix.common.CursorHelper;

/**
 * ギャラクシークロック用のアラームデータのリストアを行う。
 *
 */
public class AlarmsRestorerSecClockpackage extends AbstractRestorer implements AlarmsRestorer {

    @Override
    public void restore(RestoreContext task) {
        if (task.doesDeleteBeforeRestore()) {
            // The finally reports the deletion as done even when delete throws, which keeps the
            // callback events paired.
            task.getProgressCallback().startedDeletionBeforeRestore();
            try {
                task.getContentResolver().delete(SecClockColumns.CONTENT_URI, null, null);
            } finally {
                task.getProgressCallback().deletedBeforeRestore();
            }
        }
        Cursor cursor = query(task);
        try {
            task.getProgressCallback().started(cursor.getCount());

            ImageCursorBase imageCursor = new ImageCursorBase(cursor, 2);
            
            final ContentValues values = new ContentValues();
            
            while (imageCursor.moveToNext()) {
                // Cancellation is checked before each row. Returning skips finished(), while the
                // outer finally still closes the cursor.
                if (task.isCancelRequested()) {
                    task.getProgressCallback().canceled();
                    return;
                }
                try {
                    // The values object is shared across rows, so it is cleared first to keep one
                    // alarm's columns out of the next insert.
                    values.clear();
                    
                    // Order matters here. Copied values come first and defaults fill the gaps, so
                    // the conversions below read a filled-in value instead of a missing one.
                    // removeTransient runs only after every read of values and just before the
                    // insert.
                    imageCursor.fillValues(values);
                    putDefaultValues(task, values);
                    if (!task.getMetadata().isFullBackup()) {
                        // フルバックアップの場合以外は存在しないＵＲＩを設定する。
                        values.put(SecClockColumns.ALARM_URI.name, "x"); 
                    }
                    // Each stored value is overwritten with the result of its SecClockColumns or
                    // AlarmsColumnsSecClockpackage conversion helper, which is given the value
                    // present at this point.
                    values.put(SecClockColumns.SNZ_DURATION.name, 
                            SecClockColumns.nearestSnoozeDurationIndex(values.getAsInteger(SecClockColumns.SNZ_DURATION.name)));
                    values.put(SecClockColumns.SNZ_REPEAT.name, 
                            SecClockColumns.nearestSnoozeRepeatIndex(values.getAsInteger(SecClockColumns.SNZ_REPEAT.name)));
                    values.put(SecClockColumns.SBD_DURATION.name, 
                            AlarmsColumnsSecClockpackage.toSuitableSbdDurationIndex(values.getAsInteger(SecClockColumns.SBD_DURATION.name)));
                    imageCursor.removeTransient(values);
                    final Uri insertedUri = task.getContentResolver().insert(
                            SecClockColumns.CONTENT_URI, values);
                    d(values);
                    d(insertedUri);
                    // A null URI means no row was inserted. It counts as an error, but the loop
                    // continues with the next alarm.
                    if (insertedUri == null) {
                        task.getProgressCallback().errored((Exception) null);
                    }
                } catch (RuntimeException e) {
                    e(e);
                    task.getProgressCallback().errored(e);
                    // 予期せぬ例外が発生した場合は終了
                    throw e;
                } finally {
                    task.getProgressCallback().processed();
                }
            }
        } finally {
            cursor.close();
        }
        task.getProgressCallback().finished();
    }

    private Cursor query(RestoreContext task) {
        return task.getTemporaryDatabase().query("alarms", null,
                AlarmsTable.BACKUP_ID.name + " = ?",
                new String[] {
                    task.getBackupId().toString()
                }, null, null, AlarmsTable.SELECT_COLUMNS);
    }

    /**
     * A column is filled only when getAsString gives null or an empty string, so a stored 0 reads
     * as "0" and is kept. Example: a row without SNZ_DURATION gets 5, while a row holding 10 keeps
     * 10 until restore converts it.
     */
    protected void putDefaultValues(RestoreContext task, ContentValues values) {
        // getAsLong runs only when the string is non-empty, because || short-circuits. A create
        // time that is missing or 0 becomes the current time in milliseconds.
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.CREATE_TIME.name))
              || values.getAsLong(SecClockColumns.CREATE_TIME.name) == 0) {
            values.put(SecClockColumns.CREATE_TIME.name, System.currentTimeMillis());
        }
        // A missing or zero repeat type also sets ACTIVE to 0, overriding any backed-up value, and
        // replaces the repeat type with 0x11111111.
        if (values.get(SecClockColumns.REPEAT_TYPE.name) == null
              || values.getAsInteger(SecClockColumns.REPEAT_TYPE.name) == 0) {
            values.put(SecClockColumns.ACTIVE.name, 0);
            values.put(SecClockColumns.REPEAT_TYPE.name, 0x11111111);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.ALERT_TIME.name))) {
            values.put(SecClockColumns.ALERT_TIME.name, 0L);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.NOTI_TYPE.name))) {
            values.put(SecClockColumns.NOTI_TYPE.name, 0x0);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.SNZ_ACTIVE.name))) {
            values.put(SecClockColumns.SNZ_ACTIVE.name, 0);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.SNZ_DURATION.name))) {
            values.put(SecClockColumns.SNZ_DURATION.name, 0x5);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.SNZ_REPEAT.name))) {
            values.put(SecClockColumns.SNZ_REPEAT.name, 0x3);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.SNZ_COUNT.name))) {
            values.put(SecClockColumns.SNZ_COUNT.name, 0);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.DAILY_BRIEF.name))) {
            values.put(SecClockColumns.DAILY_BRIEF.name, 0);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.SBD_ACTIVE.name))) {
            values.put(SecClockColumns.SBD_ACTIVE.name, 0);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.SBD_DURATION.name))) {
            values.put(SecClockColumns.SBD_DURATION.name, 0x5);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.SBD_TONE.name))) {
            values.put(SecClockColumns.SBD_TONE.name, 0x0);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.ALARM_SOUND.name))) {
            values.put(SecClockColumns.ALARM_SOUND.name, 0x0);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.ALARM_TONE.name))) {
            values.put(SecClockColumns.ALARM_TONE.name, 0x12);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.VOLUME.name))) {
            values.put(SecClockColumns.VOLUME.name, 0x6);
        }
        if (TextUtils.isEmpty(values.getAsString(SecClockColumns.SBD_URI.name))) {
            values.put(SecClockColumns.SBD_URI.name, 0x0);
        }
        
    }


    @Override
    public boolean isAvailable(RestoreContext task) {
        return CursorHelper.isQueryable(task, SecClockColumns.CONTENT_URI);
    }

    @Override
    public int count(RestoreContext task) {
        Cursor cursor = query(task);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
