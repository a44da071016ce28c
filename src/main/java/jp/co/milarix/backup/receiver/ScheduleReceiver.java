/*
 * Runs a scheduled backup when the schedule action arrives, then restarts ScheduleService whatever
 * the action was. The scheduled run goes to EasyBackupService or BackupService depending on the
 * easy-backup extra. In both cases the incoming extras are copied and a scheduled flag is added.
 */
package jp.co.milarix.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.EasyBackupService;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.util.BackupUtils;

public class ScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent;
        if ("jp.co.milarix.backup.SCHEDULE_V13".equals(intent.getAction())) {
            boolean isEasyAutoBackup =
                    intent.getBooleanExtra("jp.co.milarix.backup.EXTRA_IS_EASY_AUTO_BACKUP", false);
            if (isEasyAutoBackup) {
                serviceIntent = new Intent(context, EasyBackupService.class);
                // Copying all of the broadcast's extras passes along whatever the schedule put
                // into it.
                serviceIntent.putExtras(intent);
                serviceIntent.putExtra("extraScheduledBackup", true);
                serviceIntent.putExtra("EXTRA_JS3_MEDIA_SUPPORT_STATE", 2);
            } else {
                serviceIntent = new Intent(context, BackupService.class);
                serviceIntent.putExtras(intent);
                serviceIntent.putExtra("extraScheduledBackup", true);
                // Only the normal path receives the stored schedule password; the easy path gets
                // media support state 2 instead.
                serviceIntent.putExtra("passwd", BackupUtils.getSchedulePassword(context));
            }
            ContextCompat.startForegroundService(context, serviceIntent);
        }
        try {Thread.sleep(1000);}catch (Exception ex){Log.e("ScheduleReceiver", "", ex);}
        serviceIntent = new Intent(context, ScheduleService.class);
        ContextCompat.startForegroundService(context, serviceIntent);
    }
}
