/*
 * Manages the simple ("easy") automatic backup upload setup, keeping its on/off flag and backup ID
 * in the preferences returned by getPreferences. setEasyAutoBackupAutoUpload first writes -1 as
 * the stored ID and sends a broadcast to AutoUploadStarterReceiver. In one database transaction it
 * then builds a new backup record with the local media rows, replaces every schedule row, and
 * deletes every other backup whose schedule flag is 1, with their child rows. Only after the
 * commit does it turn the flag on, broadcast the restart action and start ScheduleService in the
 * foreground.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.ContextCompat;

import jp.co.milarix.backup.columns.BackupGroupStateColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.receiver.AutoUploadStarterReceiver;
import jp.co.milarix.backup.repository.BackupAudioRepository;
import jp.co.milarix.backup.repository.BackupDocumentRepository;
import jp.co.milarix.backup.repository.BackupImageRepository;
import jp.co.milarix.backup.repository.BackupLineRepository;
import jp.co.milarix.backup.repository.BackupRepository;
import jp.co.milarix.backup.repository.BackupVideoRepository;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.util.AutoBackupUtil2;
import jp.co.milarix.backup.util.BackupWriter;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;

/**
 * 自動バックアップ関連のモデル。
 */
public class JS3AutoModel extends JS3Model {

    /**
     * 簡易版 自動アップロードが設定されていることを表すフラグをチェックします。
     *
     * @param context コンテキスト
     * @return 簡易版 自動アップロードが設定されているなら true そうでないなら false
     */
    public static boolean isEasyAutoUpload(Context context) {
        // Returns false when the key has never been written.
        return getPreferences(context).getBoolean(
                "prefJS3IsEasyAutoUpload", false);
    }

    /**
     * 簡易版 自動アップロードが設定されていることを表すフラグをセットします。
     *
     * @param context コンテキスト
     * @param value   自動アップロードが設定されているの場合 true そうでないなら false
     * @throws PreferenceCommitFailedException コミットに失敗した場合
     */
    private static void setEasyAutoUpload(Context context, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("prefJS3IsEasyAutoUpload", value);
        // commit() writes synchronously and returns false when the write fails, so the exception
        // keeps callers from going on as if the flag were stored.
        if (!editor.commit()) {
            // コミットに失敗
            throw new PreferenceCommitFailedException();
        }
    }

    /**
     * 簡易版 自動アップロードに使われているバックアップIDを取得します。
     *
     * @param context コンテキスト
     * @return バックアップID
     */
    public static long getEasyAutoUploadBackupId(Context context) {
        // Returns -1 when no ID is stored, which is also the value setEasyAutoBackupAutoUpload
        // writes first.
        return getPreferences(context).getLong("prefJS3EasyAutoUploadBackupId", -1);
    }

    /**
     * 簡易版 自動アップロードに使われているバックアップIDをセットします。
     *
     * @param context  コンテキスト
     * @param backupId バックアップID
     */
    public static void setEasyAutoUploadBackupId(Context context, long backupId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong("prefJS3EasyAutoUploadBackupId", backupId);
        if (!editor.commit()) {
            // コミットに失敗
            throw new PreferenceCommitFailedException();
        }
    }

    /**
     * 簡易版 自動バックアップを再設定します。
     * 新しい自動バックアップ設定を保存後、アップローダーの再起動などを行います。
     * 自動バックアップ情報の保存書き込みは引数に渡したSQLiteDatabaseの管理の元で行われます。
     *
     * @param db            SQLiteDatabase
     * @param scheduleType  スケジュールの種類
     * @param week          スケジュールが毎週な場合、曜日を指定します。
     * @param hour          時間
     * @param minute        分
     * @param intervalHours 数時間に一度という指定の場合、時間間隔を指定します。
     */
    public void setEasyAutoBackupAutoUpload(
            SQLiteDatabase db,
            int scheduleType,
            int[] week,
            int hour,
            int minute,
            int intervalHours) {

        // BR消去
        setEasyAutoUploadBackupId(context, -1);
        // The intent names the receiver class and sets no action, unlike the restart intent sent
        // later.
        Intent resetIntent = new Intent(context, AutoUploadStarterReceiver.class);
        context.sendBroadcast(resetIntent);

        long backupId;

        // バックアップスケジュール
        db.beginTransaction();
        // The new backup is created first because its ID is needed to skip it in
        // deleteAutoBackupInfo and to key the schedule row. Any exception skips
        // setTransactionSuccessful, so every step here is undone, and the later flag update and
        // broadcasts never run.
        try {

            // 自動バックアップ情報生成
            backupId = createAutoBackupInfo(db);

            // スケジュール消去
            db.delete("t_backup_schedule", null, null);

            // 保留のバックアップ情報をすべて消去
            deleteAutoBackupInfo(db, backupId);

            // スケジュール作成
            db.insert("t_backup_schedule", null,
                    AutoBackupUtil2.getBackupScheduleContentValues(backupId, scheduleType, week, hour, minute, intervalHours));

            // Without this call, endTransaction rolls back the backup creation, the deletions and
            // the schedule insert.
            db.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction always ends, and commits only if it was marked
            // successful.
            db.endTransaction();
        }

        // 簡易版自動アップロード 設定ON
        setEasyAutoUpload(context, true);

        // 再開
        Intent startIntent = new Intent(context, AutoUploadStarterReceiver.class);
        // This action string is what the receiver gets as a restart request, unlike the reset
        // broadcast, which sets no action.
        startIntent.setAction("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_RESTART_AUTO_UPLOAD_SETTING");
        context.sendBroadcast(startIntent);

        // スケジュール開始
        ContextCompat.startForegroundService(context, new Intent(context, ScheduleService.class));
    }

    /**
     * 簡易版自動バックアップを削除します。
     *
     * @param db             データーべス
     * @param notRemoveBr_id 消さないバックアップID
     */
    private void deleteAutoBackupInfo(SQLiteDatabase db, long notRemoveBr_id) {
        // 保留のバックアップ情報をすべて消去
        for (BackupDto dto : BackupRepository.listByScheduleFlag(db, 1)) {
            // Each dto is a backup whose schedule flag is 1, including the one just created if the
            // listing returns it.
            long br_id = dto._id;
            // Keeps the backup created in this same transaction and deletes every other pending
            // one.
            if (br_id != notRemoveBr_id) {
                // The child rows for the backup are removed before the backup row itself.
                db.execSQL("DELETE FROM t_backup_standard_app_data where " + BackupStandardAppDataColumns.BACKUP_ID.name + " = ?", new Object[]{br_id});
                db.execSQL("DELETE FROM t_backup_user_application where " + BackupUserApplicationColumns.BACKUP_ID.name + " = ?", new Object[]{br_id});
                db.execSQL("DELETE FROM t_backup_user_app_data where " + BackupUserAppDataColumns.BACKUP_ID.name + " = ?", new Object[]{br_id});
                BackupImageRepository.deleteByBackupId(db, br_id);
                BackupAudioRepository.deleteByBackupId(db, br_id);
                BackupVideoRepository.deleteByBackupId(db, br_id);
                BackupDocumentRepository.deleteByBackupId(db, br_id);
                BackupLineRepository.deleteByBackupId(db, br_id);
                BackupRepository.deleteById(db, br_id);
                // The group state rows are deleted last, after the backup row itself.
                db.execSQL("DELETE FROM t_backup_group_state where " + BackupGroupStateColumns.BACKUP_ID.name + " = ?", new Object[]{br_id});
            }
        }
    }

    /**
     * バックアップ設定を生成します。
     *
     * @param db データーベース
     * @return バックアップID
     */
    private long createAutoBackupInfo(SQLiteDatabase db) {

        // Returns the new row ID, which tags the file name update and every media row inserted
        // below.
        long backupId = BackupWriter.createBackup(db,
                12,
                2, null, 1, context, true, false, false);

        // Exactly one row must change. Any other count throws, which the caller's transaction
        // turns into a full rollback.
        if (BackupRepository.updateFileNameById(db, backupId, "js3") != 1) {
            throw new RuntimeException("failure updating backup.");
        }

        // All media inserts use the same db handle and run inside the caller's transaction, so
        // they are rolled back if a later step fails.
        LocalMediaHelper.insertImages(context, db, backupId);
        LocalMediaHelper.insertAudios(context, db, backupId);
        LocalMediaHelper.insertVideos(context, db, backupId);
        LocalMediaHelper.insertDocuments(context, db, backupId);
        LocalMediaHelper.insertLineBackups(context, db, backupId);

        return backupId;
    }

}
