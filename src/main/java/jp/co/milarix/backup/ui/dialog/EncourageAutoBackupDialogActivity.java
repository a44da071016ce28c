/*
 * Shows a dialog that offers to turn on automatic backup and, when the user accepts, sets up a
 * scheduled backup in the background. Both buttons send an analytics event first; cancel just
 * finishes, while accept starts AutoBackupTask. The task first walks every cloud auth preference
 * that has a service id and, for a service whose server holds no backup metadata, syncs the local
 * backup records up to it. It then creates, configures and schedules a backup inside one database
 * transaction. showResult reports success or failure with a toast and closes the activity.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.Toast;

import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceMetaEntry;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.databinding.EncourageAutoBackupDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.AutoBackupUtil;
import jp.co.milarix.backup.util.AutoUploadUtil;
import jp.co.milarix.backup.util.CloudBackupUtil;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

public class EncourageAutoBackupDialogActivity extends BaseDialogActivity2 {
    private static final String TAG = "EncourageAutoBackupDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EncourageAutoBackupDialogBinding binding = DataBindingUtil.setContentView(
                this, R.layout.encourage_auto_backup_dialog_activity);
        binding.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        LocalMediaHelper.dispose();
        super.onDestroy();
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

    public void onAutoBackupClick() {
        GoogleAnalyticsHelper.trackEvent(
                R.string.screen_name_encourage_auto_backup,
                R.string.event_category_encourage_auto_backup,
                R.string.event_action_do_auto_backup,
                R.string.event_label_none);

        // doInBackground runs off the main thread; its Boolean reaches onPostExecute on the main
        // thread, which then closes this activity.
        new AutoBackupTask().execute();
    }

    public void onCancelClick() {
        GoogleAnalyticsHelper.trackEvent(
                R.string.screen_name_encourage_auto_backup,
                R.string.event_category_encourage_auto_backup,
                R.string.event_action_do_not_auto_backup,
                R.string.event_label_none);

        finish();
    }

    private class AutoBackupTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The wait dialog stays up for the whole background run and is removed in showResult.
            showFragmentDialog(R.string.message_please_wait);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Services are handled one after another, and the true or false from
                // clearServiceBackupData is not checked, so a failed sync for one service stops
                // neither the others nor the schedule setup.
                for (AuthPreference authPreference : MultiCloudUtil2.fetchAuthPreferences(context, true)) {
                    if (authPreference.serviceId != null) {
                        clearServiceBackupData(authPreference.serviceId);
                    }
                }
            } catch (MultiCloudUtil2.FailedToGetAuthPrefsException.Network
                    | MultiCloudUtil2.FailedToGetAuthPrefsException.Unexpected ignored) {
            } catch (MultiCloudUtil2.FailedToGetAuthPrefsException.ErrorResponse errorResponse) {
                // A 400 or 401 response ends the task with false, so no schedule is written and
                // the failure toast is shown; any other status falls through to creating the
                // schedule, as a network or unexpected failure does.
                switch (errorResponse.getStatusCode()) {
                    case 400:
                    case 401:
                        return false;
                    default:
                        break;
                }
            }

            // All writes below share one transaction: if createBackup returns null or any call
            // throws, setTransactionSuccessful is never reached and endTransaction in the finally
            // block rolls everything back.
            SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
            db.beginTransaction();
            try {
                // saveSchedule takes an array of weekdays, so today's weekday is wrapped in a
                // one-element array after conversion by EventRecurrence.calendarDay2Day.
                int[] dayOfWeek = new int[1];
                dayOfWeek[0] = EventRecurrence.calendarDay2Day(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

                Time time = new Time();
                time.setToNow();
                // monthDay is today's day of the month, from 1 to 31, so a run on the 15th stores
                // 15.
                int dayOfMonth = time.monthDay;

                // Seeding with the current time gives a different slot per run; for example,
                // nextInt(3) returning 1 and nextInt(59) returning 40 schedule the backup at
                // 03:40.
                Random random = new Random(System.currentTimeMillis());
                // 2時-4時
                int hourOfDay = 2 + random.nextInt(3);
                // 0-58分
                int minute = random.nextInt(59);

                // A null id means no backup row was created; returning here leaves the transaction
                // unmarked, so the finally block rolls it back.
                Long backupId = AutoBackupUtil.createBackup(context, db, 14);
                if (backupId == null)
                    return false;

                // The upload config and settings are loaded for the same argument 14 that
                // createBackup received.
                AutoUploadUtil.AutoUploadConfig type =
                        AutoUploadUtil.AutoUploadConfig.getInitializedConfig(14);
                AutoBackupUtil.UploadSettings uploadSettings = AutoBackupUtil
                        .UploadSettings.loadSettings(context, 14);
                // These three calls act on the new backupId in this order inside the open
                // transaction, and the rename gives it the localized scheduled-backup name.
                AutoBackupUtil.deleteBackup(context, db, backupId);
                AutoBackupUtil.renameBackup(db, backupId, getString(R.string.word_schedule_backup));
                // Passes today's weekday array, the random hour and minute, and today's day of
                // month, together with the loaded config and upload settings.
                AutoBackupUtil.saveSchedule(context, db, null, backupId, "", type,
                        5, dayOfWeek, hourOfDay, minute, dayOfMonth, uploadSettings);
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

            return true;
        }

        /**
         * The toast uses the application context because the activity finishes right after, and
         * finish runs however the task ended.
         */
        protected void showResult(Boolean result) {

            dismissDialogFragment();

            Context appContext = getApplicationContext();
            if (result) {
                Toast.makeText(appContext, R.string.message_auto_backup_set_success,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(appContext, R.string.message_auto_backup_set_failure,
                        Toast.LENGTH_SHORT).show();
            }
            finish();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }
    }

    /**
     * Returns true without touching anything when the server already has data for the service, and
     * false when that check fails with a network or unexpected error. Only when the server is
     * empty does it scan the service's cloud backups into the local database, reload auth
     * preferences and upload metadata for the stored credential keys. Any exception in that sync
     * is caught, from most to least specific, and turns into false.
     */
    private boolean clearServiceBackupData(long serviceId) {
        boolean noServerData = false;
        try {
            noServerData = (hasNoRemoteBackupData(serviceId));
            if (!noServerData) {
                return true;
            }
        } catch (NetworkIOException | UnexpectedException ignored) {
            return false;
        }
        // サーバーにデータが無ければローカルを同期
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        try {
            CloudBackupUtil.scanCloudBackups(db, MultiCloudUtil2.createCloudApi(context, serviceId),
                    String.valueOf(serviceId));
            // 認証情報を再読み込み
            MultiCloudUtil2.fetchAuthPreferences(context, false);

            // The key set of the external credentials, refreshed by the fetch above, selects what
            // uploadMetaData sends, tagged with the app's version code.
            Map<String, CredentialInfo> map = JsCloudClient.getExtCredentials();

            int versionCode = CloudBackupUtil.getVersionCode(context);
            CloudBackupUtil.uploadMetaData(context, db, map.keySet(), versionCode);
        } catch (HttpResponseException e) {
            return false;
        } catch (IOException | MultiCloudUtil2.FailedToGetAuthPrefsException.Unexpected
                | MultiCloudUtil2.FailedToGetAuthPrefsException.Network
                | MultiCloudUtil2.FailedToGetAuthPrefsException.ErrorResponse e) {
            return false;
        } catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Returns true only for a 200 response whose metadata is missing or whose dataList and
     * fileList are both null or empty. A missing stored credential or any other status code gives
     * false, which clearServiceBackupData treats as data being present, so it skips syncing. For
     * example, an empty dataList with a two-entry fileList returns false.
     */
    private boolean hasNoRemoteBackupData(long serviceId) throws NetworkIOException, UnexpectedException {
        ServiceMetaEntry response;
        JsCloudClient client = new JsCloudClient(context);
        JsCloudAuth.Credential credential = MultiCloudUtil2.loadCredential(context);
        if (null == credential){
            return false;
        } else {
            response = client.getMetaList(credential.deviceId,credential.token, serviceId, 0);
        }
        if (response.getCode() != 200) {
            return false;
        }
        MetaData metaData = response.getMetaData();
        if (metaData == null) {
            return true;
        }
        if (metaData.dataList != null
                && metaData.dataList.size() > 0) {
            return false;
        }
        if (metaData.fileList != null
                && metaData.fileList.size() > 0) {
            return false;
        }
        return true;
    }
}
