/*
 * Runs the restore screen. It picks a restore source type, finds a backup archive (the newest
 * local zip, or for type 14 a file found and downloaded from the clouds listed by priority),
 * imports it through a chain of async tasks, and fills the OnMemoryRestoreInfo held by the data
 * binding. The chain is MultiCloudInfoTask to MultiCloudRestoreTask to BackupImportTask to
 * HistoryRestoreTask; each task shows a wait dialog before it runs and passes its result on to the
 * next task or to a message dialog. Numeric ids link showMessage, createDialogParams and
 * onPositiveResult, and request codes 5 to 9 link startActivityForResult to onActivityResult. The
 * binding's restore info and tempRestoreInfo are kept across activity recreation through the
 * saved-instance bundle.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.databinding.RestoreMenuActivityBinding;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dao.HistoryDao;
import jp.co.milarix.backup.dao.RestoreMetaFileDao;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.schema.HistoryTable;
import jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity;
import jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity;
import jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity;
import jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryRestoreInfo;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.backup.util.RestoreModeSettings;
import jp.co.milarix.backup.util.RestorePatternWriter;
import jp.co.milarix.backup.util.SmsDefaultUtil;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.async.AsyncResult;

public class RestoreMenuActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
    /**
     * One database helper per activity instance. Every task below receives it, so all steps of a
     * restore work against the same database.
     */
    private final InternalBackupDatabase dbHelper = BackupDbOpenHelper
            .getDatabase(false);

    /**
     * Holds the archive and source uid while the password dialog (request 7) is open. It is set in
     * BackupImportTask result 3, used and cleared in onActivityResult case 7, and saved in the
     * bundle so a recreated activity can still retry the import.
     */
    private RestoreMenuUtil.TempRestoreInfo tempRestoreInfo;
    /**
     * The binding owns the OnMemoryRestoreInfo that the handlers and tasks read and update. Its
     * info stays null until startRestore runs or a saved instance is restored.
     */
    private RestoreMenuActivityBinding binding;

    //============================================
    //= Life cycle.
    //============================================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.restore_menu_activity);
        binding.setActivity(this);

        setupToolbar(R.string.title_restore, true);
        // NOTE SMSデフォルトアプリの変更対応

        if (savedInstanceState == null) {
            // On KitKat and later, if another app is the default SMS app, dialog 124 is shown
            // first. Its positive button asks for the default with request code 8, and that result
            // either enters startRestore or closes the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && SmsDefaultUtil.isAnotherSmsDefault(this)) {
                showMessage(124);
            } else {
                startRestore();
            }
        } else {
            // on memory info
            final OnMemoryRestoreInfo data = savedInstanceState.getParcelable("onMemoryRestoreInfo");
            // The value can be null if the state was saved while dialog 124 was still up. In that
            // case checkAndStartRestore and the settings menu both return without doing anything.
            binding.setRestoreInfo(data);

            // temp info
            tempRestoreInfo = savedInstanceState.getParcelable("tempRestoreInfo");
        }
    }

    /**
     * Builds the first restore info from the restore type and the cloud accounts in priority
     * order. Type 14 then starts the cloud-finder chain. Any other type imports the newest local
     * zip with the app-wide archive password and no source uid. If no local zip is found, no
     * import starts and the info stays as built here.
     */
    private void startRestore(){
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int type = determineRestoreType();

        final ArrayList<CloudInfo> clouds = new ArrayList<>();

        final List<BackupCloudStoragePriorityDto> priorities = BackupCloudStoragePriorityDao.queryOrderByPriority(db);
        for (BackupCloudStoragePriorityDto priority : priorities) {
            clouds.add(new CloudInfo(priority.serviceType, priority.accountName));
        }

        // The info is bound before any task starts, because the task callbacks read
        // binding.getRestoreInfo() and update it.
        binding.setRestoreInfo(new OnMemoryRestoreInfo(type, clouds));

        if(type == 14) {
            new MultiCloudInfoTask().execute();
        } else {
            final ZipFilePair zipFilePair = RestoreMenuUtil.findLatestZipFile();
            if (zipFilePair != null) {
                // A null source uid means that if the imported history turns out to be of storage
                // type 14, BackupImportTask stops there without loading its metadata.
                new BackupImportTask(zipFilePair, BackupApplication.archivePassword, null).execute();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.restore_menu_setting, menu);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    final Intent data) {
        switch (requestCode) {
            // Result of the Wi-Fi confirmation dialog. Items 0 and 1 continue the restore. Item 2
            // opens the system Wi-Fi settings and stops. Any other value, including the default of
            // -1, does nothing.
            case 5: {
                if (resultCode == RESULT_OK) {
                    final int selectedItem = data.getIntExtra("EXTRA_SELECTED_ITEM",
                            -1);

                    if(selectedItem != 0 && selectedItem != 1) {
                        if (selectedItem == 2) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                        break;
                    }


                    final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

                    // Item 1 sets every one of states 2 to 5 that is not 4 to 1. For example,
                    // states 0,0,4,0,0,1 become 0,1,4,1,1,1; state 1 is still 0, so the restore
                    // goes on. A state of 1 also makes launchRestoreStartup delete that kind's
                    // restore meta file.
                    if (selectedItem == 1) {
                        if (restoreInfo.getState2() != 4) {
                            restoreInfo.setState2(1);
                        }

                        if (restoreInfo.getState3() != 4) {
                            restoreInfo.setState3(1);
                        }

                        if (restoreInfo.getState4() != 4) {
                            restoreInfo.setState4(1);
                        }

                        if (restoreInfo.getState5() != 4) {
                            restoreInfo.setState5(1);
                        }
                    }

                    // States 1 and 4 both count as not selected. If all six states are one of
                    // them, dialog 36 reports that no target is selected, and the restore stops.
                    if((restoreInfo.getState1() == 1 || restoreInfo.getState1() == 4)
                            && (restoreInfo.getState2() == 1 || restoreInfo.getState2() == 4)
                            && (restoreInfo.getState3() == 1 || restoreInfo.getState3() == 4)
                            && (restoreInfo.getState4() == 1 || restoreInfo.getState4() == 4)
                            && (restoreInfo.getState5() == 1 || restoreInfo.getState5() == 4)
                            && (restoreInfo.getState6() == 1 || restoreInfo.getState6() == 4)) {
                        showMessage(36);
                        return;
                    }

                    // This matches the tail of checkAndStartRestore. With sync data, confirmation
                    // dialog 31 is shown at once; without it, FileRestoreTask checks the zip
                    // before anything is confirmed.
                    if (RestoreModeSettings.load(context).restoreSyncData) {
                        // 同期データ付き
                        showMessage(31);
                    } else {
                        // 同期データ無し
                        final File zipFile = restoreInfo.getZipFilePair().getZipFile();
                        new FileRestoreTask(zipFile).execute();
                    }
                }
            }
            break;

            // Result of the sync-account confirmation. The chosen pattern (0 if the extra is
            // missing) is written to the database, then confirmation dialog 31 is shown. A cancel
            // writes nothing.
            case 6: {
                if (resultCode == RESULT_OK) {
                    final SQLiteDatabase db = dbHelper.getWritableDatabase();
                    final int restorePattern = data.getIntExtra(
                            "restore_pattern", 0);
                    RestorePatternWriter.updateFlag(restorePattern,
                            db);
                    showMessage(31);
                }
            }
            break;

            // Result of the password dialog. On OK the import is retried through the second
            // constructor, so the trial flag becomes false. tempRestoreInfo is cleared for every
            // result, so a cancel drops the pending archive.
            case 7: {
                if (resultCode == RESULT_OK) {
                    final String password = data
                            .getStringExtra("extra_password");

                    new BackupImportTask(tempRestoreInfo, password).execute();
                }
                tempRestoreInfo = null;
            }
            break;

            // Return from the default-SMS request. The result code is ignored; only whether this
            // app is now the default decides. If it is not, the screen finishes, and the finish
            // override restores the SMS default.
            case 8: {
                if (SmsDefaultUtil.isThisAppSmsDefault(context)) {
                    startRestore();
                } else {
                    finish();
                }
            }
            break;

            // The detail settings screen returns an edited restore info, which replaces the bound
            // one only on OK.
            case 9: {
                if(resultCode == RESULT_OK) {
                    final OnMemoryRestoreInfo restoreInfo = data.getParcelableExtra("EXTRA_ON_MEMORY_RESTORE_INFO");
                    binding.setRestoreInfo(restoreInfo);
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //============================================
    //= Menu click handler.
    //============================================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.btn_setting: {
                // restore用設定画面へ遷移
                final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();
                // The settings screen opens only once an info exists. It gets the whole info and
                // sends it back under the same extra with request code 9.
                if(restoreInfo != null) {
                    final Intent intent = new Intent(context, RestoreDetailSettingActivity.class);
                    intent.putExtra("EXTRA_ON_MEMORY_RESTORE_INFO", restoreInfo);
                    startActivityForResult(intent, 9);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the cloud list in the background. On success the list replaces the clouds in the
     * current info; on failure dialog 123 is shown.
     */
    public void loadCloudInfos(){
        new CloudInfoUpdateTask(context, dbHelper.getWritableDatabase()).execute();
    }

    /**
     * Starts a restore from the current info. The checks run in order: no info, the cloud unlink
     * check, the password, a missing archive (dialog 35), the Wi-Fi prompt, the selection check,
     * and the sync-data choice. The first check that applies decides what happens.
     */
    public void checkAndStartRestore(){
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        if(restoreInfo == null){
            return;
        }

        // マルチクラウドでDBoxアカウントがあり、期限を過ぎている場合は切断画面を表示する
        if (restoreInfo.getMode() == 14
                && MultiCloudUtil2.hasDBoxAccount(dbHelper.getReadableDatabase())
                && BackupConstants.cutoffMillis2019 <= System.currentTimeMillis()) {
            final Intent intent = new Intent(context, UnlinkDBoxDialogActivity.class);
            intent.putExtra("extra_from_backup", false);
            startActivity(intent);
            return;
        }

        // パスワード設定
        BackupApplication.archivePassword = restoreInfo.getPath();

        final ZipFilePair zipFilePair = restoreInfo.getZipFilePair();
        if (zipFilePair == null) {
            showMessage(35);
        } else {
            // The Wi-Fi prompt appears only in mode 14 without Wi-Fi, when at least one of states
            // 2 to 5 is 0. States 1 and 6 are not checked here. The user's answer resumes the
            // restore in onActivityResult case 5.
            if(restoreInfo.getMode() == 14
                    && !ContextUtils.isWifiConnected(context)
                    && (restoreInfo.getState2() == 0
                    || restoreInfo.getState3() == 0
                    || restoreInfo.getState4() == 0
                    || restoreInfo.getState5() == 0)){
                // マルチクラウド時Wi-Fi未接続の場合のポップアップ
                final Intent intent = new Intent(context, WifiConfirmRestoreDialogActivity.class);
                startActivityForResult(intent, 5);
            } else {
                // Same all-unselected test as in onActivityResult case 5: every state being 1 or 4
                // leads to dialog 36.
                if ((restoreInfo.getState1() == 1
                        || restoreInfo.getState1() == 4)
                        && (restoreInfo.getState2() == 1
                        || restoreInfo.getState2() == 4) && (restoreInfo
                        .getState3() == 1 ||
                        restoreInfo.getState3() == 4)
                        && (restoreInfo.getState4() == 1 ||
                        restoreInfo.getState4() == 4)
                        && (restoreInfo.getState5() == 1 ||
                        restoreInfo.getState5() == 4) &&
                        (restoreInfo.getState6() == 1 ||
                                restoreInfo.getState6() == 4)) {
                    showMessage(36);
                    return;
                }

                // The restore mode settings are loaded again on every call, so a setting changed
                // elsewhere takes effect on the next attempt.
                if (RestoreModeSettings.load(context).restoreSyncData) {
                    // 同期データ付き
                    showMessage(31);

                } else {
                    // 同期データ無し
                    final File zipFile = zipFilePair.getZipFile();
                    new FileRestoreTask(zipFile).execute();
                }
            }
        }
    }

    //============================================
    //= LifeCycle callback.
    //============================================

    @Override
    protected DialogParams createDialogParams(int id, Bundle arguments) {
        // Maps each message id to its dialog setup, and every case shown here is not cancelable.
        // Only 31 and 124 are handled in onPositiveResult. The others are notices whose buttons
        // only close them, and 73 has only a negative button. Unknown ids go to the base class.
        switch (id) {
            case 36: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_restore_target_data_not_selected);
                params.setPositiveButtonResId(R.string.button_ok);

                return params;
            }

            case 35: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_restore_target_file_not_selected);
                params.setPositiveButtonResId(R.string.button_ok);

                return params;
            }

            case 129: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_failed_to_get_multi_cloud_restore_file_info);
                params.setPositiveButtonResId(R.string.button_close);

                return params;
            }

            case 48: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_error_no_restore_files);
                params.setPositiveButtonResId(R.string.button_close);

                return params;
            }

            case 27: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_unable_download);
                params.setPositiveButtonResId(android.R.string.ok);
                return params;
            }

            // The one confirmation that leads to a restore: its positive button calls
            // launchRestoreStartup, and cancel does nothing.
            case 31: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_confirm);
                params.setMessage(getString(R.string.message_starts_restore));
                params.setNegativeButtonResId(R.string.button_cancel);
                params.setPositiveButtonResId(android.R.string.ok);
                return params;
            }

            // Cautions 29 and 30 are shown by HistoryRestoreTask when the backup's Android release
            // or device model differs from this device. They are informational and do not block
            // the restore.
            case 29: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.label_caution);
                params.setMessage(getString(R.string.format_different_content,
                        getString(R.string.word_version)));
                params.setPositiveButtonResId(android.R.string.ok);
                return params;
            }

            case 30: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.label_caution);
                params.setMessage(getString(R.string.format_different_content,
                        getString(R.string.word_model)));
                params.setPositiveButtonResId(android.R.string.ok);
                return params;
            }

            case 73: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_zip_file_broken);
                params.setNegativeButtonResId(R.string.button_back);
                return params;
            }

            // Shown in onCreate when another app holds the SMS default. Its positive button starts
            // the request whose answer arrives as request code 8.
            case 124: {
                final DialogParams params = new DialogParams();
                params.setTitleResId(R.string.title_caution);
                params.setMessageResId(R.string.description_change_default_sms_app);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_close);
                return params;
            }

            case 123: {
                final DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_failed_to_update_cloud);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }


            default:
                return super.createDialogParams(id, arguments);
        }
    }

    //============================================
    //= Dialog callback.
    //============================================

    @Override
    public void onPositiveResult(final int id) {
        switch (id) {

            // Dialog 31 confirmed: prepares the meta files and hands the restore to the startup
            // screen.
            case 31: {
                launchRestoreStartup();
            }
            break;

            case 124: {
                SmsDefaultUtil.requestSmsDefault(this, 8);
            }
            break;

            default:
        }
    }

    @Override
    public void onNegativeResult(int id) {
        // Both known ids do nothing on cancel. The user stays on the screen with the restore info
        // unchanged and can try again.
        switch (id) {

            case 31: {
            }
            break;

            case 124: {
            }
            break;

            default:
        }
    }

    @Override
    public void finish() {
        // Every normal close of this screen ends here. launchRestoreStartup calls super.finish()
        // directly, so this override does not run when handing over to RestoreStartupActivity.
        super.finish();

        // Value 19 is KITKAT, the same level checked in onCreate before the SMS default dialog is
        // offered.
        if(19 <= Build.VERSION.SDK_INT) {
            SmsDefaultUtil.restoreSmsDefault(this);
        }
    }

    //============================================
    //= bundle.
    //============================================

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate. Both values may be null and are saved
        // anyway.
        outState.putParcelable("onMemoryRestoreInfo", binding.getRestoreInfo());
        outState.putParcelable("tempRestoreInfo", tempRestoreInfo);
    }

    //============================================
    //= private.
    //============================================

    private int determineRestoreType() {
        // バックアップイメージから
        final boolean fromRestoreImage = isFromRestoreImage();
        // Decision order: a restore-image launch gives 14. With a credential, the newest history
        // decides: 14 stays 14 and any other value becomes 1; with no history it falls through.
        // Without a credential, any type-1 history gives 1. Otherwise the backup location is used,
        // or 1 if it is null. For example, a credential plus a newest history value of 3 returns
        // 1.
        if (fromRestoreImage) {
            return 14;
        }

        // A missing credential skips the history-type lookup and moves to the count of type-1
        // histories.
        final JsCloudAuth.Credential credential = MultiCloudUtil2.loadCredential(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (credential != null) {
            // 履歴が有る場合は最新の履歴と同じ種別にする
            final Integer latestType = getLatestHistoryType(dbHelper.getWritableDatabase());
            if (latestType != null) {
                if (latestType == 14) {
                    return 14;
                } else {
                    return 1;
                }
            }

        } else if (0 < HistoryDao.countHistories(db, 1)) {
            // 種別1の履歴が有れば種別1とする
            return 1;
        }

        // 上記で決まらない場合はバックアップ時の種別
        final Integer backupTypeOfLatestBackup = BackupUtils.getBackupLocation(context);
        // A null location means no backup source could be worked out, and the code falls back to
        // type 1.
        if (backupTypeOfLatestBackup == null) {
            // 取得できない場合は種別1とする
            return 1;
        }

        return backupTypeOfLatestBackup;
    }

    /**
     * Without the extra the default is false, so a normal launch never forces type 14.
     */
    private boolean isFromRestoreImage() {
        return getIntent().getBooleanExtra("extra_from_restore_image", false);
    }

    private static Integer getLatestHistoryType(final SQLiteDatabase db) {
        // Reads the HistoryDateColumn value from the single t_history row that sorts first by
        // HistoryCountColumn descending. It returns that value as an int, or null when the table
        // is empty. The cursor is closed in every case.
        Cursor cursor = db.query("t_history", new String[] {
                        HistoryTable.HistoryDateColumn.name }, null, null, null, null,
                        HistoryTable.HistoryCountColumn.name + " DESC", "1");
        try {
            // With a limit of "1" the count is 0 or 1, so an empty table returns null here.
            if (cursor.getCount() != 1) {
                return null;
            }

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * In mode 14 it first removes the restore meta files for the data kinds whose state is 1. It
     * then passes the name, the app data and media files, a cloud flag and an optional auto-backup
     * flag to RestoreStartupActivity, and closes this screen.
     */
    private void launchRestoreStartup() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        // マルチクラウドからの復元時は、状態が1のデータ種別の復元メタファイルを消す
        if (restoreInfo.getMode() == 14) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The deletes run in one transaction, so either all of them commit or, if one throws,
            // none are kept.
            db.beginTransaction();
            try {
                // Each of states 2, 3, 4 and 5 has its own file type here: 8, 32, 16 and 128 in
                // that order.
                if (restoreInfo.getState2() == 1) {
                    RestoreMetaFileDao.deleteByFileType(db, 8);
                }
                if (restoreInfo.getState3() == 1) {
                    RestoreMetaFileDao.deleteByFileType(db, 32);
                }
                if (restoreInfo.getState4() == 1) {
                    RestoreMetaFileDao.deleteByFileType(db, 16);
                }
                if (restoreInfo.getState5() == 1) {
                    RestoreMetaFileDao.deleteByFileType(db, 128);
                }
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
        }

        final Intent intent = new Intent(context, RestoreStartupActivity.class);
        intent.putExtra("jp.co.milarix.backup.ApkRestoreActivity_uid", restoreInfo.getName());
        intent.putExtra("backup_app_data_file", restoreInfo.getZipFilePair().getAppDataFile());
        intent.putExtra("backup_media_file", restoreInfo.getZipFilePair().getMediaFile());
        intent.putExtra("cloud_manager", restoreInfo.getMode() == 14);
        // The auto-backup extra is added only in mode 14 when the checkbox is both visible and
        // checked. Otherwise the extra is left out rather than set to false.
        if(restoreInfo.getMode() == 14
                && binding.checkBox.getVisibility() == View.VISIBLE
                && binding.checkBox.isChecked()) {
            intent.putExtra("extra_need_setting_auto_backup", true);
        }
        startActivity(intent);
        // Calling the superclass finish skips this class's override, so the SMS default is not
        // restored while the restore startup screen takes over.
        super.finish();
    }

    /**
     * Used by loadCloudInfos. The loaded list goes to onCloudInfosLoaded, where null means
     * failure, and the wait dialog opened before execution is closed on both paths.
     */
    private class CloudInfoUpdateTask extends BackupMenuUtil2.CloudInfoLoadTask {

        @Override
        protected void onPostExecute(final ArrayList<CloudInfo> clouds) {
            onCloudInfosLoaded(clouds);
        }

        private CloudInfoUpdateTask(final Context context, final SQLiteDatabase db) {
            super(context, db);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onCloudInfosLoaded(final ArrayList<CloudInfo> clouds) {
            if(clouds == null){
                showMessage(123);
            } else {
                final OnMemoryRestoreInfo info = binding.getRestoreInfo();
                info.setClouds(clouds);
            }
            dismissDialogFragment();
        }
    }

    /**
     * Downloads the cloud archive described by the file info. Result 1 imports it, 2 reports a
     * broken zip (73), 3 reports a failed download (27), and any other code throws. On success the
     * wait dialog stays up, because the import task shows its own.
     */
    private class MultiCloudRestoreTask extends RestoreMenuUtil.CloudFileDownloader {

        @Override
        protected void onPostExecute(final Pair<Integer, ZipFilePair> result) {
            onMultiCloudRestoreResult(result);
        }

        private MultiCloudRestoreTask(final RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo) {
            super(context, fileInfo);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        protected void onMultiCloudRestoreResult(final Pair<Integer, ZipFilePair> result) {
            switch (result.first) {
                case 1:
                    final ZipFilePair multiCloudZipFilePair = result.second;
                    final String password = BackupApplication.archivePassword;
                    // The device id becomes the source uid. When it is non-null, BackupImportTask
                    // goes on to HistoryRestoreTask even for a storage type 14 history.
                    new BackupImportTask(multiCloudZipFilePair, password, fileInfo.getDeviceId()).execute();
                    break;
                case 2:
                    showMessage(73);
                    dismissDialogFragment();
                    break;
                case 3:
                    showMessage(27);
                    dismissDialogFragment();
                    break;

                default:
                    throw new IllegalStateException("taskResult=" + result.first);
            }
        }
    }

    /**
     * First step of a type 14 restore: it finds which cloud file to restore. Result 1 starts the
     * download, 2 means there are no restore files (48), 3 means the file info could not be
     * fetched (129), and any other code throws.
     */
    private class MultiCloudInfoTask extends RestoreMenuUtil.FirstCloudFileFinder {

        @Override
        protected void onPostExecute(final Pair<Integer, RestoreMenuUtil.MultiCloudRestoreFileInfo> result) {
            onMultiCloudInfoResult(result);
        }

        public MultiCloudInfoTask() {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        protected void onMultiCloudInfoResult(final Pair<Integer, RestoreMenuUtil.MultiCloudRestoreFileInfo> result) {
            switch (result.first) {
                case 1:
                    final RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo = result.second;
                    new MultiCloudRestoreTask(fileInfo).execute();
                    break;

                case 2:
                    showMessage(48);
                    dismissDialogFragment();
                    break;

                case 3:
                    showMessage(129);
                    dismissDialogFragment();
                    break;

                default:
                    throw new IllegalStateException("result.first=" + result.first);
            }
        }
    }

    /**
     * Imports an archive with a password. The first constructor is the first attempt (trial true).
     * The second rebuilds the import from tempRestoreInfo after the user typed a password (trial
     * false). The fields keep the archive pair and source uid for the later steps.
     */
    private class BackupImportTask extends RestoreMenuUtil.BackupFileImporter {
        private final ZipFilePair zipFile;
        private final boolean trial;
        private final String sourceUid;

        @Override
        protected void onPostExecute(final AsyncResult<Integer, BackupMetadata, HistoryDto> result) {
            onRestoreTaskResult(result);
        }

        private BackupImportTask(final ZipFilePair zipFile, final String password, final String sourceUid){
            super(context, dbHelper, zipFile.getZipFile(), password);
            this.zipFile = zipFile;
            this.sourceUid = sourceUid;
            this.trial = true;
        }

        private BackupImportTask(final RestoreMenuUtil.TempRestoreInfo info, final String password) {
            super(context, dbHelper, info.getZipFiles().getZipFile(), password);
            this.zipFile = info.getZipFiles();
            this.sourceUid = info.getName();
            this.trial = false;
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        protected void onRestoreTaskResult(final AsyncResult<Integer, BackupMetadata,
                HistoryDto> result) {
            // Result 1 is success, 2 a broken zip, 3 a password being needed, and 4 ends quietly.
            // Any other code throws, so a new result code must be added here.
            switch (result.first) {

                case 1:
                    final BackupMetadata metadata = result.second;
                    final HistoryDto historyDto = result.third;

                    // A type 14 history without a source uid (the local-zip path) stops after the
                    // import, and its metadata is not loaded.
                    if (historyDto.storageType == 14 && sourceUid == null) {
                        // sourceUid未設定でマルチクラウドの場合はここで終了
                        dismissDialogFragment();
                        break;
                    }

                    // The wait dialog is not closed here, because HistoryRestoreTask opens its own
                    // and closes it when it finishes.
                    final HistoryRestoreTask loader
                            = new HistoryRestoreTask(zipFile, historyDto, sourceUid);
                    loader.execute();
                    break;

                case 2:
                    showMessage(73);
                    dismissDialogFragment();
                    break;

                case 3:
                    // The pending archive is stored so that onActivityResult case 7 can retry the
                    // import, even if the activity is recreated while the dialog is up.
                    tempRestoreInfo = new RestoreMenuUtil.TempRestoreInfo(zipFile, sourceUid);

                    final Intent intent = new Intent(context, ConfirmPasswordDialogActivity.class);
                    // Trial 1 marks the first attempt and 2 a retry after a password was already
                    // entered, so the dialog can tell the two apart.
                    intent.putExtra("extra_trial", trial
                            ? 1 :
                            2);
                    intent.putExtra("extra_file_name", zipFile.getZipFile().getName());
                    startActivityForResult(intent, 7);

                    dismissDialogFragment();
                    break;

                case 4:
                    dismissDialogFragment();
                    break;

                default:
                    throw new IllegalStateException("taskResult=" + result.first);
            }
        }
    }

    /**
     * Loads restore metadata for the imported history's uid and storage type. The history's start
     * time is kept because the restore info needs it. On success the bound info is filled in and a
     * device mismatch caution may follow; on an exception only the wait dialog is closed.
     */
    private class HistoryRestoreTask extends RestoreMenuUtil.RestoreTask {

        private final long startTime;

        @Override
        protected void onPostExecute(final AsyncResult<Exception, BackupMetadata, int[]> result) {
            onMetadataLoaded(result);
        }

        public HistoryRestoreTask(final ZipFilePair backupFile, final HistoryDto historyDto,
                final String sourceUid) {
            super(context, dbHelper, historyDto.uid, backupFile, historyDto.storageType,
                    sourceUid);
            startTime = historyDto.startDatetime;
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        protected void onMetadataLoaded(final AsyncResult<Exception, BackupMetadata, int[]> result) {
            final OnMemoryRestoreInfo onMemoryRestoreInfo = binding.getRestoreInfo();
            if (result.first == null) {
                final BackupMetadata metadata = result.second;
                final int[] datas = result.third;

                // backupName, targetType and zipFiles come from the task's superclass. The six
                // ints from the result are passed in order, so the result array needs at least six
                // entries.
                onMemoryRestoreInfo.update(backupName, targetType, startTime, zipFiles, BackupApplication.archivePassword,
                        datas[0], datas[1],
                        datas[2], datas[3],
                        datas[4], datas[5]);

                // Only one caution is shown, and model takes priority: a different model gives 30
                // whatever the release, and the same model with a different release gives 29.
                if (!Build.MODEL.equals(metadata.getModel())) {
                    showMessage(30);
                } else if (!Build.VERSION.RELEASE.equals(metadata.getSdkRelease())) {
                    showMessage(29);
                }

                dismissDialogFragment();

            } else {
                dismissDialogFragment();
            }
        }
    }

    /**
     * Checks the chosen zip before confirmation. True opens the sync-account confirmation with the
     * superclass's backupFile (request 6); false goes straight to confirmation dialog 31. Either
     * way the wait dialog is closed first.
     */
    private class FileRestoreTask extends RestoreMenuUtil.RestorePatternLoader {

        @Override
        protected void onPostExecute(final Boolean result) {
            onFileChecked(result);
        }

        public FileRestoreTask(final File zipFile) {
            super(context, dbHelper, zipFile);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        protected void onFileChecked(final Boolean result) {
            dismissDialogFragment();
            if (result) {
                final Intent intent = new Intent(context,
                        SyncAccountRestoreConfirmDialogActivity.class);
                intent.putExtra(
                        "EXTRA_APP_DATA_ZIP_FILE",
                        backupFile);
                startActivityForResult(intent, 6);
            } else {
                showMessage(31);
            }
        }
    }
}
