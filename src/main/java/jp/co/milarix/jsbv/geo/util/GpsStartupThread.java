/*
 * Decides once per start whether location profiling should run, and sends the matching start or
 * stop broadcasts. run checks these in order: user agreement, background-location permission, a
 * saved backup schedule, then the auto-upload setting. Only agreement, schedule and auto-upload
 * together lead to a start, and if the permission is missing a notification is posted instead. Any
 * exception is logged and ends the thread.
 */
package jp.co.milarix.jsbv.geo.util;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.receiver.AutoUploadStarterReceiver;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity;
import jp.co.milarix.backup.util.AutoBackupUtil2;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import com.quatefen.dprofiler.DprofilerReceiver;

public class GpsStartupThread extends Thread {

    private static final String TAG = "GpsStartupThread";

    private Context context;
    /**
     * Fetched in the constructor, so that lookup runs on the caller's thread; run takes a writable
     * database from it.
     */
    private InternalBackupDatabase internalDbOpenHelper;

    /**
     * Stays null until run reaches the permission check, so stopDProfiler can tell the early
     * agreement exit from a real denial.
     */
    private Boolean mLocationPermission;

    public GpsStartupThread(Context context) {

        super();

        this.context = context;
        internalDbOpenHelper
                = BackupDbOpenHelper.getDatabase(false);
    }

    public void run() {

        try {

            if (!AgreementManager
                    .JSBACKUP.isAgreed(context)) {

                stopDProfiler();
                return;
            }

            // ACCESS_BACKGROUND_LOCATION exists only from Q; on earlier versions it is counted as
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    mLocationPermission = false;
                } else {
                    mLocationPermission = true;
                }

            } else {
                mLocationPermission = true;
            }

            SQLiteDatabase db = internalDbOpenHelper.getWritableDatabase();
            // With no backup id in the saved schedule, run returns without either broadcast,
            // leaving the profiler as it was.
            if (AutoBackupUtil2.loadBackupSchedule(db,
                    AutoBackupUtil2.getSavedBackupEventId(db)).getBackupId() == null) {
                return;
            }

            AutoUploadUtil2.AutoUploadConfig config
                    = AutoUploadUtil2.AutoUploadConfig
                    .loadSavedConfig(context,
                            14,
                            true, true, true, true);

            if (config.getAutoUpload()) {

                if (mLocationPermission) {

                    startDProfiler();

                } else {

                    // Auto-upload is on but background location is denied, so the user is prompted
                    // and nothing is started or stopped.
                    showPermissionErrorNotification(context);
                }
            } else {
                stopDProfiler();
            }

        } catch (Exception e) {
            // failures are logged; nothing else to do on this thread
            Log.e(TAG, "startup profiling decision failed", e);
        }
    }

    /**
     * Order matters: initialize the SDK service, then broadcast the start action to
     * DprofilerReceiver within this package, then ask AutoUploadStarterReceiver to restart its
     * setting. Failures are rethrown wrapped and end up in run's log.
     */
    private void startDProfiler() throws Exception {

        try {


            QuatefenSdkManageService.startInitialize(context);

            Intent intent = new Intent(context, DprofilerReceiver.class);
            intent.setPackage(context.getPackageName());
            intent.setAction("com.quatefen.dprofiler.ACTION_START_WORK");
            context.sendBroadcast(intent);

            Intent autoUploadIntent = new Intent(context, AutoUploadStarterReceiver.class);
            autoUploadIntent.setAction("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_RESTART_AUTO_UPLOAD_SETTING");
            context.sendBroadcast(autoUploadIntent);


        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    private void stopDProfiler() throws Exception {

        try {


            // requestStop runs only when the check ran and found background location denied; from
            // the agreement branch the flag is still null.
            if (mLocationPermission != null && !mLocationPermission) {
                QuatefenSdkManageService.requestStop(context);
            }
            Intent intent = new Intent(context, DprofilerReceiver.class);
            intent.setPackage(context.getPackageName());
            intent.setAction("com.quatefen.dprofiler.ACTION_STOP_WORK");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Posts a notification that opens AutoBackupSettingActivity with the location-permission
     * action when tapped; SINGLE_TOP reuses an instance already on top.
     */
    private static void showPermissionErrorNotification(
            Context context) {
        Intent intent =
                new Intent(context, AutoBackupSettingActivity.class);
        intent.setAction("ACTION_REQUEST_LOCATION_PERMISSION");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_default");

        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setTicker(
                context.getString(
                        R.string.message_notification_require_background_permission
                ));
        builder.setContentText(
                context.getString(
                        R.string.message_notification_require_background_permission
                ));
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // This id is shared with deletePermissionErrorNotification, and repeated posts replace the
        // one notification rather than stacking.
        notificationManager.notify(
                20000010,
                builder.build());
    }

    /**
     * Cancels the permission notification by the id it was posted with; does nothing if none is
     * showing.
     */
    public static void deletePermissionErrorNotification(
            Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(20000010);
    }

}
