/*
 * Handles boot-completed on API 19 and later, once the agreement is no longer needed, by checking
 * how full external storage is. It runs at most once per scheduled time, and above 70% used it
 * posts a notification that opens the top screen. The only state it keeps is the preference
 * "pref_size_check_next_time_for_compression". That preference moves one month ahead after a
 * notification, or to the next midnight otherwise.
 */
package jp.co.milarix.backup.broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import java.util.Calendar;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.ContextUtils;

public class SendBroadCast extends BroadcastReceiver {

    private final String tag = SendBroadCast.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Returns before any check or scheduling while agreement is still needed, so the stored
        // next time stays untouched until then.
        if (AgreementVersion.CONSENT.needsAgreement(context)) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) && Build.VERSION.SDK_INT >= 19) {
            long currentTime = System.currentTimeMillis();
            SharedPreferences defaultPrefs = ContextUtils.getDefaultPrefs(context);
            // Long.MIN_VALUE means no time was ever stored, so the first qualifying boot always
            // runs the check.
            long nextCheckTime = defaultPrefs.getLong("pref_size_check_next_time_for_compression", Long.MIN_VALUE);
            Log.d(tag, "storage check time(currentTime=" + currentTime + ", nextCheckTime=" + nextCheckTime + ")");

            // The test is <=, so a boot at exactly the stored time still skips; only a boot after
            // that time checks again.
            if (nextCheckTime != Long.MIN_VALUE && currentTime <= nextCheckTime) {
                Log.d(tag, "storage check available -> false");
            } else {
                Log.d(tag, "storage check available -> true");
                Pair<Long, Long> storageSizes = StorageUtil.getStorageSizes(Environment.getExternalStorageDirectory());
                // used share of the storage in percent, rounded up
                int usedPercent = (int) Math.ceil((storageSizes.first - storageSizes.second) * 100f / storageSizes.first);

                Log.d(tag, "used storage -> " + usedPercent + "%");

                // Strictly greater than 70, so 70% falls to the next-midnight branch without a
                // notification.
                if (70 < usedPercent) {

                    // The message resource is formatted with the rounded percentage, and the
                    // notification is posted as cancelable.
                    showCompressionNotification(context, 20000006,
                            String.format(context.getString(R.string.message_notiication_compression_image), usedPercent), true);

                    // check again one month later
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentTime);
                    // Calendar.add on MONTH clamps to the last valid day, so the 31st of January
                    // moves to the end of February.
                    calendar.add(Calendar.MONTH, 1);


                    // commit writes synchronously and reports failure as false, which is turned
                    // into PreferenceCommitFailedException instead of being ignored.
                    if (!defaultPrefs.edit().putLong("pref_size_check_next_time_for_compression", calendar.getTimeInMillis()).commit()) {
                        throw new PreferenceCommitFailedException();
                    }
                } else {
                    // check again from midnight of the next day
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentTime);
                    // The day is added before the time fields are zeroed. For example, 23:30 on
                    // the 5th becomes 00:00:00 on the 6th, and the milliseconds field keeps its
                    // current value.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    if (!defaultPrefs.edit().putLong("pref_size_check_next_time_for_compression", calendar.getTimeInMillis()).commit()) {
                        throw new PreferenceCommitFailedException();
                    }
                }
            }
        }
    }

    /**
     * Builds a CLEAR_TOP intent for TopActivity with the compression extra and wraps it with
     * request code 0 and FLAG_CANCEL_CURRENT, which replaces an earlier matching pending intent.
     * The title goes in as both title and text. Any exception from posting is dropped, so the
     * caller still goes on to store the next check time.
     */
    private void showCompressionNotification(Context context, int id, String title, boolean isCancelable) {
        Intent intent = new Intent(context, TopActivity.class);
        intent.putExtra("extra_from_compression_notification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            BackupUtils.showNotificationWithFlag(context, id, title, title, isCancelable, pendingIntent);
        } catch (Exception ex) {

        }
    }
}
