/*
 * Keeps the auto-upload machinery in step with the saved settings, and starts an upload when its
 * own repeating alarm fires. Each broadcast reads whether normal or easy auto upload is on. When
 * external storage is mounted and either mode is on, the file observer service runs and an
 * elapsed-time alarm aimed at this same receiver is ensured; otherwise both are stopped. When the
 * broadcast is that alarm, network and charging conditions are checked, then the backup id and its
 * targets are looked up before the matching backup service is started with auto-upload extras.
 */
package jp.co.milarix.backup.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.EasyBackupService;
import jp.co.milarix.backup.service.FileObserverService8;
import jp.co.milarix.backup.ui.activities.js3.JS3EasyAutoUploadModel;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.AutoUploadUtil;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.common.ContextUtils;

public class AutoUploadStarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The restart action tears down the service and the alarm first, because
        // scheduleAutoUploadAlarm leaves an existing alarm alone. Without this, the old alarm
        // would keep the interval of the previous mode.
        if ("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_RESTART_AUTO_UPLOAD_SETTING".equals(action)) {
            stopFileObserverService(context);
            cancelAutoUploadAlarm(context);
        }
        boolean isAutoUpload = AutoUploadUtil2.isAutoUpload(context);
        boolean isEasyAutoUpload = JS3EasyAutoUploadModel.isEasyAutoUpload(context);
        Log.d("AutoUploadStarter", "isAutoUpload=" + isAutoUpload + ", isEasyAutoUpload=" + isEasyAutoUpload);
        if (SdCardStorage.isExternalStorageMounted()
                && (isAutoUpload || isEasyAutoUpload)) {
            startFileObserverService(context);
            // When both flags are set, easy mode wins: isEasyAutoUpload selects the hourly
            // interval, the database and the service.
            scheduleAutoUploadAlarm(context, isEasyAutoUpload);
            // Only the alarm's own action triggers an upload; any other broadcast just re-arms the
            // observer and the alarm.
            if ("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_START_AUTO_UPLOAD".equals(action)) {
                if (isUploadConditionMet(context, isEasyAutoUpload)) {
                    startAutoUpload(context, isEasyAutoUpload);
                } else {
                    Log.d("AutoUploadStarter", "Not execute auto upload");
                }
            }
        } else {
            stopFileObserverService(context);
            cancelAutoUploadAlarm(context);
        }
    }

    private void startFileObserverService(Context context) {
        Intent intent = new Intent(context, FileObserverService8.class);
        ContextCompat.startForegroundService(context, intent);
    }

    private void scheduleAutoUploadAlarm(Context context, boolean easyAutoUpload) {
        Intent intent = new Intent(context, AutoUploadStarterReceiver.class);
        intent.setAction("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_START_AUTO_UPLOAD");
        // FLAG_NO_CREATE returns null unless a matching PendingIntent (same component, action and
        // request code 0) already exists, so repeated broadcasts never reset the alarm's timing.
        PendingIntent existsIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (existsIntent == null) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            // Easy mode fires every hour (3,600,000 ms) and normal mode every five minutes
            // (300,000 ms); the first firing is one interval from now.
            long interval = easyAutoUpload ? 60 * 60 * 1000 : 5 * 60 * 1000;
            long firstTime = SystemClock.elapsedRealtime() + interval;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, pendingIntent);
        }
    }

    private void stopFileObserverService(Context context) {
        Intent intent = new Intent(context, FileObserverService8.class);
        context.stopService(intent);
    }

    private void cancelAutoUploadAlarm(Context context) {
        Intent intent = new Intent(context, AutoUploadStarterReceiver.class);
        intent.setAction("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_START_AUTO_UPLOAD");
        // Cancels both the alarm and the PendingIntent itself, so the next FLAG_NO_CREATE lookup
        // in scheduleAutoUploadAlarm returns null and a fresh alarm is set.
        PendingIntent existsIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (existsIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(existsIntent);
            existsIntent.cancel();
        }
    }

    private void startAutoUpload(Context context, boolean easyAutoUpload) {
        // Normal mode is held back for 24 hours after the last recorded error: with an error at
        // time E, runs resume only once now is greater than E + 86,400,000 ms. Easy mode has no
        // such wait.
        if (!easyAutoUpload) {
            long autoUploadLastError = AutoUploadUtil.getAutoUploadLastErrorDateTime(context);
            long now = System.currentTimeMillis();
            if (now <= autoUploadLastError + 24 * 60 * 60 * 1000) {
                Log.d("AutoUploadStarter", "not exec(autoUploadLastError=" + autoUploadLastError + ", now=" + now + ")");
                return;
            }
            Log.d("AutoUploadStarter", "exec(autoUploadLastError=" + autoUploadLastError + ", now=" + now + ")");
        }

        long backupId = easyAutoUpload
                ? JS3EasyAutoUploadModel.getEasyAutoUploadBackupId(context) : AutoUploadUtil.getAutoUploadBackupId(context);
        // A value of -1 means no backup id is stored for the mode, so there is nothing to upload.
        if (backupId == -1L) {
            return;
        }

        // Each mode has its own database, chosen by the same flag that picks the service below.
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(easyAutoUpload).getWritableDatabase();

        // The service starts only when at least one of the four DAO lookups returns a non-empty
        // list for this backup id. The checks stop at the first one that finds something.
        if (!hasHistoryTargets(db, backupId)
                && !hasCategoryTargets(db, backupId)
                && !hasNoteTargets(db, backupId)
                && !hasFileTargets(db, backupId)) {
            return;
        }

        Intent intent;
        if (easyAutoUpload) {
            intent = new Intent(context, EasyBackupService.class);
            intent.putExtra("backup_id", backupId);
            intent.putExtra("extraAutoUpload", true);
            // Easy backups also get media support state 2, which ScheduleReceiver sets the same
            // way.
            intent.putExtra("EXTRA_JS3_MEDIA_SUPPORT_STATE", 2);
        } else {
            intent = new Intent(context, BackupService.class);
            intent.putExtra("backup_id", backupId);
            intent.putExtra("extraAutoUpload", true);
        }
        ContextCompat.startForegroundService(context, intent);
    }

    private boolean hasHistoryTargets(SQLiteDatabase db, long backupId) {
        return ImageDao.findByBackupId(db, backupId).size() > 0;
    }

    private boolean hasCategoryTargets(SQLiteDatabase db, long backupId) {
        return BackupAudioDao.queryByParent(db, backupId).size() > 0;
    }

    private boolean hasNoteTargets(SQLiteDatabase db, long backupId) {
        return VideoDao.findByBackupId(db, backupId).size() > 0;
    }

    private boolean hasFileTargets(SQLiteDatabase db, long backupId) {
        return DocumentDao.findByBackupId(db, backupId).size() > 0;
    }

    /**
     * Reads the three conditions from JS3Model in easy mode, or from default preferences
     * otherwise, where unset values mean Wi-Fi only, no charging needed and no roaming. The first
     * failed condition returns false; for example, with Wi-Fi only on and no Wi-Fi connection, it
     * returns before charging is checked.
     */
    private boolean isUploadConditionMet(Context context, boolean easyAutoUpload) {

        boolean uploadOnlyWifi;
        boolean uploadOnlyCharging;
        boolean uploadAlsoRoaming;
        if (easyAutoUpload) {
            JS3Model js3Model = new JS3Model();
            js3Model.isDeviceIdMissing(context);
            uploadOnlyWifi = js3Model.isUploadOnlyWifi();
            uploadOnlyCharging = js3Model.isUploadOnlyCharging();
            uploadAlsoRoaming = js3Model.isUploadAlsoRoaming();
        } else {
            uploadOnlyWifi = ContextUtils.getDefaultPrefs(context).getBoolean(
                    "pref_enable_upload_only_wifi", true);
            uploadOnlyCharging = ContextUtils.getDefaultPrefs(context).getBoolean(
                    "pref_enable_upload_only_charging", false);
            uploadAlsoRoaming = ContextUtils.getDefaultPrefs(context).getBoolean(
                    "pref_enable_upload_also_roaming", false);
        }

        if (uploadOnlyWifi) {
            if (!ContextUtils.isWifiConnected(context)) {
                return false;
            }
        }
        if (uploadOnlyCharging) {
            if (!ContextUtils.isCharging(context)) {
                return false;
            }
        }
        if (!uploadAlsoRoaming) {
            if (ContextUtils.isRoaming(context)) {
                return false;
            }
        }

        return true;
    }
}
