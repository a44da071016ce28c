/*
 * Manages easy auto upload: a preference flag, a stored backup ID, and resetBackupSchedule, which
 * rebuilds the scheduled backup in the database. The reset first sets the stored ID to -1 and
 * notifies AutoUploadStarterReceiver. Then, in one transaction, it creates a fresh backup record
 * filled from local media, replaces every schedule row, and deletes every other backup of type 1
 * along with its dependent rows. Only after that transaction ends without an exception does it set
 * the flag, send the restart broadcast and start ScheduleService in the foreground.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.LineDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.receiver.AutoUploadStarterReceiver;
import jp.co.milarix.backup.schema.AppBackupItems;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.columns.BackupGroupStateColumns;
import jp.co.milarix.backup.schema.ReceiverItem;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.util.AutoBackupScheduleUtil;
import jp.co.milarix.backup.util.BackupWriter;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;

public class JS3EasyAutoUploadModel extends JS3Model {

    /**
     * Defaults to false when the flag has never been written.
     */
    public static boolean isEasyAutoUpload(Context context) {
        SharedPreferences prefs = getPreferences(context);

        return prefs.getBoolean("prefJS3IsEasyAutoUpload", false);
    }

    private static void setEasyAutoUpload(Context context, boolean value) {
        SharedPreferences prefs = getPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("prefJS3IsEasyAutoUpload", value);

        // commit writes synchronously and returns false on failure, which is turned into an
        // exception rather than passed over.
        if (!editor.commit()) {
            throw new PreferenceCommitFailedException();
        }
    }
    
    public static long getEasyAutoUploadBackupId(Context context) {
        SharedPreferences prefs = getPreferences(context);

        // -1 is returned when no backup ID has been stored.
        return prefs.getLong("prefJS3EasyAutoUploadBackupId", -1L);
    }

    public static void setEasyAutoUploadBackupId(Context context, long value) {
        SharedPreferences prefs = getPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("prefJS3EasyAutoUploadBackupId", value);

        if (!editor.commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    public void resetBackupSchedule(SQLiteDatabase db,
            int recurrenceType, int[] dates,
            int hourOfDay, int minute,
            int option) {
        // The stored ID is reset to -1 before any database change, so it stays -1 if the
        // transaction below throws.
        setEasyAutoUploadBackupId(context, -1);
        Intent higherPriorityIntent = new Intent(context, AutoUploadStarterReceiver.class);
        context.sendBroadcast(higherPriorityIntent);

        db.beginTransaction();
        try {
            // The new record is created before stale backups are deleted, so its ID can be
            // excluded from the deletion.
            long backupId = createBackupRecord(db);
            // A null where clause removes every schedule row, leaving only the one inserted below.
            db.delete("t_backup_schedule", null, null);
            deleteStaleBackups(db, backupId);
            db.insert("t_backup_schedule", null,
                    AutoBackupScheduleUtil.buildScheduleValues(
                            backupId,
                            recurrenceType, dates,
                            hourOfDay, minute,
                            option
                            ));
            // Without this call endTransaction rolls back, which is what happens when any step
            // above throws; the exception then propagates, so the flag, broadcast and service
            // start after the finally block are skipped.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        setEasyAutoUpload(context, true);
        Intent lowerPriorityIntent = new Intent(context, AutoUploadStarterReceiver.class);
        lowerPriorityIntent.setAction(
                "jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_RESTART_AUTO_UPLOAD_SETTING");
        context.sendBroadcast(lowerPriorityIntent);
        
        android.support.v4.content.ContextCompat.startForegroundService(context, new Intent(context,
                ScheduleService.class));
    }
    /**
     * Removes each backup of type 1 except activeBackupId, together with its rows in the app data,
     * media, line and group-state tables, binding one parameter array holding that backup's _id to
     * each raw statement.
     */
    private void deleteStaleBackups(SQLiteDatabase db, long activeBackupId) {
        for (BackupDto backup : BackupDao.findByType(db, 1)) {
            if (backup._id == activeBackupId) {
                continue;
            }
            Object[] params = new Object[]{ backup._id };
            db.execSQL("DELETE FROM t_backup_standard_app_data where " +
                    BackupCategory.backupId.name +
                    " = ?", params);
            db.execSQL("DELETE FROM t_backup_user_application where " +
                    AppBackupItems.BACKUP_ID.name +
                    " = ?", params);
            db.execSQL("DELETE FROM t_backup_user_app_data where " +
                    ReceiverItem.backupId.name +
                    " = ?", params);
            ImageDao.deleteByBackupId(db, backup._id);
            BackupAudioDao.deleteByParent(db, backup._id);
            VideoDao.deleteByBackupId(db, backup._id);
            DocumentDao.deleteByBackupId(db, backup._id);
            LineDao.deleteByParentId(db, backup._id);
            BackupDao.deleteById(db, backup._id);
            db.execSQL("DELETE FROM t_backup_group_state where " +
                    BackupGroupStateColumns.BACKUP_ID.name +
                    " = ?", params);
        }
    }
    private long createBackupRecord(SQLiteDatabase db) {
        long backupId = BackupWriter.createBackup(
                db, 12, 2,
                null, 1, context, true, false, false);
        // updateName must change exactly one row; anything else throws, which inside
        // resetBackupSchedule's transaction rolls back the new record.
        if (BackupDao.updateName(db, backupId, "js3") != 1) {
            throw new RuntimeException("failure updating backup.");
            
        }
        // Fills the new backup with the device's current images, audio, video, documents and line
        // backups, all keyed by backupId.
        LocalMediaHelper.insertImages(context, db, backupId);
        LocalMediaHelper.insertAudios(context, db, backupId);
        LocalMediaHelper.insertVideos(context, db, backupId);
        LocalMediaHelper.insertDocuments(context, db, backupId);
        LocalMediaHelper.insertLineBackups(context, db, backupId);
        return backupId;
    }

}
