/*
 * Runs a restore settings screen around one OnMemoryRestoreInfo held in the data binding. The info
 * is filled by a chain of async tasks. MultiCloudInfoTask finds a cloud file, MultiCloudFileTask
 * downloads it, RestoreVerifyTask checks the zip and RestoreFileTask reads per-category counts.
 * RestoreVerifyTask can detour through a password dialog, parking its input in tempRestoreInfo
 * until onActivityResult resumes it. Each task shows a wait dialog before running and dismisses it
 * on every branch that does not hand off to another task. Sub-screens return through
 * onActivityResult, the info survives recreation through the saved bundle, and finish hands it
 * back to the caller.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreDetailSettingBinding;
import jp.co.milarix.backup.dao.RestoreAudioDao;
import jp.co.milarix.backup.dao.RestoreDocumentDao;
import jp.co.milarix.backup.dao.RestoreImageDao;
import jp.co.milarix.backup.dao.RestoreStandardAppDataDao;
import jp.co.milarix.backup.dao.RestoreUserAppDataDao;
import jp.co.milarix.backup.dao.RestoreVideoDao;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity;
import jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity;
import jp.co.milarix.backup.ui.dialog.RestoreMethodSelectDialogActivity;
import jp.co.milarix.backup.ui.dialog.SystemSettingSelectActivity;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryRestoreInfo;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.backup.util.RestoreModeSettings;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.common.ObjectUtils;
import jp.co.milarix.common.async.AsyncResult;

public class RestoreDetailSettingActivity extends BaseDialogActivity2 implements
        BaseDialogActivity2.DialogResultListener {
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; they must stay
     * distinct from each other and from any code the base class handles in the default branch.
     */
    private static final int ACTIVITY_CONFIRM_PASSWORD = 5;
    private static final int ACTIVITY_SELECT_MULTI_CLOUD = 6;
    private static final int ACTIVITY_RESTORE_LOCAL_FILE_SELECT = 7;
    private static final int ACTIVITY_RESTORE_ONLINE_FILE_SELECT = 8;
    private static final int ACTIVITY_RESTORE_ITEM_SELECTION = 9;
    private static final int ACTIVITY_RESTORE_METHOD_SELECT = 10;
    private static final int ACTIVITY_SYSTEM_SETTING_SELECT = 11;
    private static final int ACTIVITY_COMPRESS_IMAGE_SELECT = 12;

    /**
     * Dialog type ids passed to showMessage and turned into content by createDialogParams; an id
     * not matched there falls through to the superclass.
     */
    private static final int DIALOG_CANNOT_DOWNLOAD_FILE = 27;
    private static final int DIALOG_BACKUP_IS_CREATED_IN_OTHER_VERSION = 29;
    private static final int DIALOG_BACKUP_IS_CREATED_IN_OTHER_MODEL = 30;
    private static final int DIALOG_NO_RESTORE_FILES = 48;
    private static final int DIALOG_ZIP_FILE_BROKEN = 73;
    private static final int DIALOG_MULTI_CLOUD_INFO_FAILED = 129;

    /**
     * Entry type values sent to RestoreItemActivity and read back in onActivityResult to choose a
     * state slot: standard app data to state1, image to state2, video to state3, audio to state4,
     * document to state5, user app data to state6. Audio (16) maps to state4 and video (32) to
     * state3, so the slot order does not follow the numeric order.
     */
    private static final int BACKUP_ENTRY_TYPE_STANDARD_APP_DATA = 2;
    private static final int BACKUP_ENTRY_TYPE_IMAGE = 8;
    private static final int BACKUP_ENTRY_TYPE_AUDIO = 16;
    private static final int BACKUP_ENTRY_TYPE_VIDEO = 32;
    private static final int BACKUP_ENTRY_TYPE_USER_APP_DATA = 64;
    private static final int BACKUP_ENTRY_TYPE_DOCUMENT = 128;

    /**
     * Per-category selection states: the toggles flip between ALL_ENABLED and ALL_DISABLED. Any
     * other value except ERROR_NO_DATA toggles to enabled, and ERROR_NO_DATA blocks both toggling
     * and opening the item list.
     */
    private static final int STATE_ALL_ENABLED = 0;
    private static final int STATE_ALL_DISABLED = 1;
    private static final int STATE_ERROR_NO_DATA = 4;

    /**
     * Written with setMode; the openItems methods compare getMode with RESTORE_MODE_MULTI_CLOUD,
     * and RestoreVerifyTask compares a history's storageType with the same value.
     */
    private static final int RESTORE_MODE_LOCAL = 1;
    private static final int RESTORE_MODE_MULTI_CLOUD = 14;

    /**
     * Created along with the activity and shared by every task and DAO call here, all of which go
     * through getWritableDatabase.
     */
    private final InternalBackupDatabase dbHelper = BackupDbOpenHelper.getDatabase(false);
    private RestoreDetailSettingBinding binding;
    /**
     * Carries the zip pair and the password field from a verify result that asks for a password
     * until the dialog answers. It is saved across recreation and cleared once
     * ACTIVITY_CONFIRM_PASSWORD returns, whatever the result.
     */
    private RestoreMenuUtil.TempRestoreInfo tempRestoreInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before anything else runs, since every update*Text method and
        // each getRestoreInfo call dereference it.
        binding = DataBindingUtil.setContentView(this, R.layout.restore_detail_setting_activity);
        binding.setActivity(this);

        final OnMemoryRestoreInfo restoreInfo;
        // On first creation the info comes from the launching intent; on recreation the saved copy
        // wins, so edits made on this screen are not replaced by the original extra.
        if (savedInstanceState == null) {
            restoreInfo = buildRestoreInfoFromIntent();
        } else {
            // These keys must match the ones written in onSaveInstanceState.
            restoreInfo = savedInstanceState.getParcelable("onMemoryRestoreInfo");
            tempRestoreInfo = savedInstanceState.getParcelable("tempRestoreInfo");
        }

        binding.setRestoreInfo(restoreInfo);

        // The three update*Text calls read persisted settings rather than the restore info, so
        // both creation paths need them.
        setupToolbar(R.string.title_settings, true);
        updateSyncOptionsText();
        updateRestoreSettingsText();
        updateCompressionText();
    }

    @Override
    public void finish() {
        // Every exit through finish, including closeScreen and the default back handling, returns
        // the current info with RESULT_OK under the same key it arrived with.
        final Intent intent = new Intent();
        intent.putExtra("EXTRA_ON_MEMORY_RESTORE_INFO", binding.getRestoreInfo());
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("onMemoryRestoreInfo", binding.getRestoreInfo());
        outState.putParcelable("tempRestoreInfo", tempRestoreInfo);
    }

    private OnMemoryRestoreInfo buildRestoreInfoFromIntent() {
        // requireNonNull makes a launch without the extra fail here rather than later inside the
        // binding.
        return ObjectUtils.requireNonNull((OnMemoryRestoreInfo) getIntent().getParcelableExtra("EXTRA_ON_MEMORY_RESTORE_INFO"));
    }

    private void updateSyncOptionsText() {
        // Builds a newline-joined label from up to two flags. With both set the text is the sync
        // label, a newline, then the delete label; with only deleteBeforeRestore it is that label
        // alone; with neither it is the "none" label.
        final RestoreModeSettings settings = RestoreModeSettings.load(context);

        StringBuilder sb = null;
        if (settings.restoreSyncData) {
            sb = new StringBuilder();
            sb.append(getString(R.string.label_restore_sync_data));
        }
        if (settings.deleteBeforeRestore) {
            // The null check decides whether a separator is needed, so a newline appears only
            // between two labels.
            if (sb == null) {
                sb = new StringBuilder();
                sb.append(getString(R.string.label_delete_before_restore));
            } else {
                sb.append("\n").append(getString(R.string.label_delete_before_restore));
            }
        }
        if (sb == null) {
            sb = new StringBuilder();
            sb.append(getString(R.string.label_restore_option_none));
        }

        binding.restoreMethodText.setText(sb.toString());
    }

    private void updateRestoreSettingsText() {
        StringBuilder sb = null;

        // Only one flag feeds this text, so the result is either the restore-settings label or the
        // "none" label.
        if (RestoreModeSettings.load(context).restoreSettings) {
            sb = new StringBuilder();
            sb.append(getString(R.string.label_restore_settings));
        }

        if (sb == null) {
            sb = new StringBuilder();
            sb.append(getString(R.string.label_restore_option_none));
        }

        binding.systemSettingText.setText(sb.toString());
    }

    private void updateCompressionText() {
        // Reads the persisted flag each time, so it shows the value just written by the
        // ACTIVITY_COMPRESS_IMAGE_SELECT branch.
        boolean isCompressionEnabled = ImageCompressUtil.isCompressionEnabled(context);
        StringBuilder viewText = new StringBuilder();
        if (isCompressionEnabled) {
            viewText.append(getString(R.string.label_do_compression_image_after_restore));
        } else {
            viewText.append(getString(R.string.label_do_not_compression_image_after_restore));
        }

        binding.compressImageText.setText(viewText.toString());
    }

    /**
     * First step of the cloud chain; as an inner class it uses the activity's dialog helpers and
     * binding directly.
     */
    private class MultiCloudInfoTask extends RestoreMenuUtil.FirstCloudFileFinder {
        public MultiCloudInfoTask() {
            super(RestoreDetailSettingActivity.this.context);
        }

        @Override
        protected void onPreExecute() {
            // The wait dialog stays up when branch 1 hands off to the download task; only the
            // error branches dismiss it.
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onPostExecute(
                Pair<Integer, RestoreMenuUtil.MultiCloudRestoreFileInfo> result) {
            handleMultiCloudInfoResult(result);
        }

        protected void handleMultiCloudInfoResult(Pair<Integer, RestoreMenuUtil.MultiCloudRestoreFileInfo> result) {
            // Code 1 passes result.second to a download task, while codes 2 and 3 show an error
            // and dismiss the wait dialog. Any other code throws, so a new result code from the
            // finder needs a case here.
            switch (result.first) {
            case 1:
                MultiCloudFileTask task = new MultiCloudFileTask(result.second);
                task.execute();
                break;

            case 2:
                showMessage(DIALOG_NO_RESTORE_FILES);
                dismissDialogFragment();
                break;

            case 3:
                showMessage(DIALOG_MULTI_CLOUD_INFO_FAILED);
                dismissDialogFragment();
                break;

            default:
                throw new IllegalStateException("result.first=" + result.first);
            }
        }
    }

    /**
     * Second step: downloads the file described by the finder's result and, on success, starts
     * verification with the default zip password.
     */
    private class MultiCloudFileTask extends RestoreMenuUtil.CloudFileDownloader {
        private MultiCloudFileTask(RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo) {
            super(RestoreDetailSettingActivity.this.context, fileInfo);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onPostExecute(Pair<Integer, ZipFilePair> result) {
            handleMultiCloudFileResult(result);
        }

        protected void handleMultiCloudFileResult(Pair<Integer, ZipFilePair> result) {
            // Code 1 continues to verification, code 2 reports a broken zip and code 3 a failed
            // download; any other code throws.
            switch (result.first) {
                case 1:
                    final String password = BackupApplication.DEFAULT_ZIP_PASSWORD;
                    // The third argument is the file info's device id, which ends up in
                    // RestoreVerifyTask's password field. Because it is non-null there, the
                    // multi-cloud check in the verify result goes on to RestoreFileTask instead of
                    // restarting the lookup.
                    RestoreVerifyTask task = new RestoreVerifyTask(result.second, password, fileInfo.getDeviceId());
                    task.execute();
                    break;

                case 2:
                    showMessage(DIALOG_ZIP_FILE_BROKEN);
                    dismissDialogFragment();
                    break;

                case 3:
                    showMessage(DIALOG_CANNOT_DOWNLOAD_FILE);
                    dismissDialogFragment();
                    break;

                default:
                    throw new IllegalStateException("taskResult=" + result.first);
            }
        }
    }

    /**
     * Final step: reads the verified zip and fills the bound restore info with the backup's
     * identity and six category counts.
     */
    private class RestoreFileTask extends RestoreMenuUtil.RestoreTask {
        private final long historyId;

        public RestoreFileTask(ZipFilePair zipFiles, HistoryDto history, String password) {
            super(RestoreDetailSettingActivity.this.context,
                    RestoreDetailSettingActivity.this.dbHelper,
                    history.uid, zipFiles, history.storageType, password);
            // The history's startDatetime becomes the history id stored in the restore info.
            historyId = history.startDatetime;
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onPostExecute(AsyncResult<Exception, BackupMetadata, int[]> result) {
            handleResult(result);
        }

        protected void handleResult(AsyncResult<Exception, BackupMetadata, int[]> result) {
            final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

            // A null error slot means success; result.third must then hold at least six counts,
            // read by index 0 to 5.
            if (result.first == null) {
                BackupMetadata meta = result.second;
                int[] targetCounts = result.third;

                // backupName, targetType and zipFiles are inherited from
                // RestoreMenuUtil.RestoreTask. The password stored here is always the default zip
                // password, not the one given to the constructor.
                restoreInfo.update(backupName, targetType, historyId, zipFiles,
                        BackupApplication.DEFAULT_ZIP_PASSWORD,
                        targetCounts[0], targetCounts[1], targetCounts[2], targetCounts[3], targetCounts[4], targetCounts[5]);

                // The model is checked first; when both model and release differ, only the model
                // caution appears because the version check sits in the else branch.
                if (!Build.MODEL.equals(meta.getModel())) {
                    showMessage(DIALOG_BACKUP_IS_CREATED_IN_OTHER_MODEL);
                } else if (!Build.VERSION.RELEASE.equals(meta
                        .getSdkRelease())) {
                    showMessage(DIALOG_BACKUP_IS_CREATED_IN_OTHER_VERSION);
                }

                // The caution dialog is requested before the wait dialog is dismissed, in both the
                // success and the failure branch.
                dismissDialogFragment();
            } else {
                // On failure the info is reset so counts from an earlier file do not linger behind
                // the broken-zip message.
                restoreInfo.reset();
                showMessage(DIALOG_ZIP_FILE_BROKEN);
                dismissDialogFragment();
            }
        }
    }

    /**
     * Checks a zip and yields its history. The two constructors differ in where the zip password
     * and the password field come from, and in the trial flag later sent to the password dialog.
     */
    private class RestoreVerifyTask extends RestoreMenuUtil.BackupFileImporter {
        private final ZipFilePair zipFile;
        private final String password;
        private final boolean isTrial;

        /**
         * First attempt: the zip password goes to the importer and the third argument is kept as
         * the password field, with isTrial set to true.
         */
        private RestoreVerifyTask(ZipFilePair zipFile, String zipPassword, String password) {
            super(RestoreDetailSettingActivity.this.context, RestoreDetailSettingActivity.this.dbHelper, zipFile.getFile(), zipPassword);

            this.zipFile = zipFile;
            this.password = password;
            this.isTrial = true;
        }

        /**
         * Retry after the password dialog: the entered password goes to the importer, and the name
         * saved in tempRestoreInfo is put back into the password field, so the value stored at the
         * prompt carries through.
         */
        private RestoreVerifyTask(RestoreMenuUtil.TempRestoreInfo tempRestoreInfo, String password) {
            super(RestoreDetailSettingActivity.this.context, RestoreDetailSettingActivity.this.dbHelper, tempRestoreInfo.getZipFiles().getFile(), password);

            this.zipFile = tempRestoreInfo.getZipFiles();
            this.password = tempRestoreInfo.getName();
            this.isTrial = false;
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onPostExecute(AsyncResult<Integer, BackupMetadata, HistoryDto> result) {
            handleVerifyResult(result);
        }

        protected void handleVerifyResult(AsyncResult<Integer, BackupMetadata, HistoryDto> result) {
            // Code 1 continues the chain, 2 reports a broken zip, 3 asks for a password, 4 only
            // dismisses the wait dialog, and any other code throws.
            switch (result.first) {
                case 1:
                    HistoryDto history = result.third;

                    // A multi-cloud history with a null password field restarts the cloud lookup
                    // instead of reading the file. For example, restoreFromLocal passes null, so a
                    // multi-cloud history found there goes through MultiCloudInfoTask.
                    if (history.storageType == RESTORE_MODE_MULTI_CLOUD && password == null) {
                        MultiCloudInfoTask task = new MultiCloudInfoTask();
                        task.execute();
                    } else {
                        // Otherwise the password field is handed on as RestoreFileTask's password
                        // argument.
                        RestoreFileTask task = new RestoreFileTask(zipFile, history, password);
                        task.execute();
                    }
                    break;

                case 2:
                    showMessage(DIALOG_ZIP_FILE_BROKEN);
                    dismissDialogFragment();
                    break;

                case 3:
                    // A password is required: ask the user for it.
                    tempRestoreInfo = new RestoreMenuUtil.TempRestoreInfo(zipFile, password);

                    Intent intent = new Intent(context, ConfirmPasswordDialogActivity.class);
                    // Sends 1 on a first attempt and 2 on a retry; the answer comes back through
                    // ACTIVITY_CONFIRM_PASSWORD.
                    intent.putExtra("extra_trial", isTrial ? 1 : 2);
                    intent.putExtra("extra_file_name", zipFile.getFile().getName());
                    startActivityForResult(intent, ACTIVITY_CONFIRM_PASSWORD);
                    // The wait dialog is dismissed here because no task runs until the user
                    // answers the prompt.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code here is one started from this class; anything else goes to the base
        // class.
        switch (requestCode) {
            case ACTIVITY_CONFIRM_PASSWORD: {
                if (resultCode == RESULT_OK) {
                    // tempRestoreInfo must be non-null here: it is set by verify code 3 or
                    // restored from the bundle, and the retry constructor dereferences it.
                    String password = data.getStringExtra("extra_password");
                    RestoreVerifyTask task = new RestoreVerifyTask(tempRestoreInfo, password);
                    task.execute();
                }

                // Cleared on both OK and cancel, so a cancelled prompt drops the pending file.
                tempRestoreInfo = null;
                break;
            }

            case ACTIVITY_SELECT_MULTI_CLOUD: {
                if (resultCode == RESULT_OK) {
                    // The raw list is passed straight to setClouds.
                    final ArrayList cloudInfos = data.getParcelableArrayListExtra("EXTRA_CLOUD_INFO_LIST");

                    final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

                    restoreInfo.setClouds(cloudInfos);
                }

                // Update cloud list.
                binding.getRestoreInfo().reset();
                // The reset and the lookup run even when the location screen was cancelled, so
                // returning from it always reloads the cloud info.
                MultiCloudInfoTask task = new MultiCloudInfoTask();
                task.execute();
                break;
            }

            case ACTIVITY_RESTORE_LOCAL_FILE_SELECT: {
                if (resultCode == RESULT_OK) {
                    // Reading starts only when both extras are present; if either is missing the
                    // info is reset, and a cancelled result leaves it as it was.
                    final ZipFilePair zipFiles = data.getParcelableExtra("EXTRA_ZIP_FILE_PAIR");
                    final HistoryDto history = data.getParcelableExtra("EXTRA_HISTORY");

                    if (zipFiles != null && history != null) {
                        // A null password is passed, so RestoreFileTask gets none for a local
                        // file.
                        RestoreFileTask task = new RestoreFileTask(zipFiles, history, null);
                        task.execute();
                    } else {
                        binding.getRestoreInfo().reset();
                    }
                }
                break;
            }

            case ACTIVITY_RESTORE_ONLINE_FILE_SELECT: {
                if (resultCode == RESULT_OK) {
                    final String deviceId = data.getStringExtra("EXTRA_DEVICE_ID");
                    final ZipFilePair zipFiles = data.getParcelableExtra("EXTRA_ZIP_FILE_PAIR");
                    final HistoryDto history = data.getParcelableExtra("EXTRA_HISTORY");

                    if (zipFiles != null && history != null) {
                        // The device id is passed as RestoreFileTask's password argument.
                        RestoreFileTask task = new RestoreFileTask(zipFiles, history, deviceId);
                        task.execute();
                    } else {
                        binding.getRestoreInfo().reset();
                    }
                }
                break;
            }

            case ACTIVITY_RESTORE_ITEM_SELECTION: {
                if (resultCode == RESULT_OK) {
                    // With the -1 defaults, a missing entry type reaches the default branch and
                    // throws, while a missing state is stored as -1.
                    final int backupEntryType = data.getIntExtra("EXTRA_BACKUP_ENTRY_TYPE", -1);
                    final int selectState = data.getIntExtra("EXTRA_SELECT_STATE", -1);

                    final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

                    // The entry type picks which slot receives the state chosen in
                    // RestoreItemActivity.
                    switch (backupEntryType) {
                        case BACKUP_ENTRY_TYPE_STANDARD_APP_DATA:
                            restoreInfo.setState1(selectState);
                            break;

                        case BACKUP_ENTRY_TYPE_IMAGE:
                            restoreInfo.setState2(selectState);
                            break;

                        case BACKUP_ENTRY_TYPE_VIDEO:
                            restoreInfo.setState3(selectState);
                            break;

                        case BACKUP_ENTRY_TYPE_AUDIO:
                            restoreInfo.setState4(selectState);
                            break;

                        case BACKUP_ENTRY_TYPE_DOCUMENT:
                            restoreInfo.setState5(selectState);
                            break;

                        case BACKUP_ENTRY_TYPE_USER_APP_DATA:
                            restoreInfo.setState6(selectState);
                            break;

                        default:
                            throw new IllegalStateException("backupEntryType=" + backupEntryType);
                    }
                }
                break;
            }

            case ACTIVITY_RESTORE_METHOD_SELECT: {
                if (resultCode == RESULT_OK) {
                    // updateSyncOptionsText rereads RestoreModeSettings, so the label shows
                    // whatever the dialog saved.
                    updateSyncOptionsText();
                }
                break;
            }

            case ACTIVITY_SYSTEM_SETTING_SELECT: {
                if (resultCode == RESULT_OK) {
                    updateRestoreSettingsText();
                }
                break;
            }

            case ACTIVITY_COMPRESS_IMAGE_SELECT: {
                if (resultCode == RESULT_OK) {
                    // Unlike the other two settings dialogs, this one returns its choice as an
                    // extra, and this activity persists it before refreshing the label.
                    boolean isCompressionEnabled = data.getBooleanExtra("extra_enabled_compression", false);
                    ImageCompressUtil.setCompressionEnabled(context, isCompressionEnabled);
                    updateCompressionText();
                }
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Sets multi-cloud mode before the lookup, so item screens opened afterwards get
     * EXTRA_IS_MULTI_CLOUD true.
     */
    public void selectMultiCloud() {
        binding.getRestoreInfo().setMode(RESTORE_MODE_MULTI_CLOUD);
        MultiCloudInfoTask task = new MultiCloudInfoTask();
        task.execute();
    }

    public void restoreFromLocal() {
        binding.getRestoreInfo().setMode(RESTORE_MODE_LOCAL);

        // If no last history zip is found, nothing runs and no message appears, although the mode
        // has already been set to local.
        ZipFilePair zipPair = RestoreMenuUtil.findLastHistoryZipFile(dbHelper.getWritableDatabase());

        if (zipPair != null) {
            final String password = BackupApplication.DEFAULT_ZIP_PASSWORD;
            // Passing null as the third argument means a multi-cloud history found this way
            // triggers the cloud lookup in the verify result.
            RestoreVerifyTask task = new RestoreVerifyTask(zipPair, password, null);
            task.execute();
        }
    }

    public void chooseCloudLocation() {
        Intent intent = new Intent(context, BackupCloudLocationActivity.class);
        // The answer arrives under ACTIVITY_SELECT_MULTI_CLOUD, which stores the chosen clouds and
        // reruns the lookup.
        intent.putExtra("extra_is_restore_theme", true);

        startActivityForResult(intent, ACTIVITY_SELECT_MULTI_CLOUD);
    }

    public void selectRestoreFile() {
        int restoreMode = binding.getRestoreInfo().getMode();

        Intent intent;
        int requestCode;

        // The mode is tested with MultiCloudUtil2.isFailureStatus. When it returns true the online
        // screen opens and its result also carries a device id; otherwise the local screen opens.
        if (MultiCloudUtil2.isFailureStatus(restoreMode)) {
            intent = new Intent(context, RestoreOnlineFileSelectActivity.class);
            requestCode = ACTIVITY_RESTORE_ONLINE_FILE_SELECT;
        } else {
            intent = new Intent(context, RestoreLocalFileSelectActivity.class);
            requestCode = ACTIVITY_RESTORE_LOCAL_FILE_SELECT;
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * The six toggle methods share one pattern, each bound to one category, one state slot and one
     * DAO. State 0 writes 0 to every row and sets state 1, state 1 or any other value except 4
     * writes 1 and sets state 0, and state 4 does nothing.
     */
    public void toggleSettingA() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState1();

        if (state != STATE_ERROR_NO_DATA) {
            if (state == STATE_ALL_ENABLED) {
                // The database is written before the in-memory state, so if the DAO call throws,
                // the state stays unchanged.
                RestoreStandardAppDataDao.updateAllStatus(dbHelper.getWritableDatabase(), 0);
                restoreInfo.setState1(STATE_ALL_DISABLED);
            } else {
                RestoreStandardAppDataDao.updateAllStatus(dbHelper.getWritableDatabase(), 1);
                restoreInfo.setState1(STATE_ALL_ENABLED);
            }
        }
    }

    /**
     * The six openItems methods send the current state and the entry type to RestoreItemActivity.
     * The result returns under ACTIVITY_RESTORE_ITEM_SELECTION and is written to the slot matching
     * that entry type; a category with no data does not open.
     */
    public void openItemsType2() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState1();

        if (state == STATE_ERROR_NO_DATA) {
            return;
        }

        Intent intent = new Intent(context, RestoreItemActivity.class);
        intent.putExtra("EXTRA_IS_MULTI_CLOUD", restoreInfo.getMode() == RESTORE_MODE_MULTI_CLOUD);
        intent.putExtra("EXTRA_SELECT_STATE", state);
        intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", BACKUP_ENTRY_TYPE_STANDARD_APP_DATA);
        startActivityForResult(intent, ACTIVITY_RESTORE_ITEM_SELECTION);
    }

    /**
     * Image category, through state2 and RestoreImageDao.
     */
    public void toggleSettingB() {

        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState2();

        if (state != STATE_ERROR_NO_DATA) {
            if (state == STATE_ALL_ENABLED) {
                RestoreImageDao.updateAllStatus(dbHelper.getWritableDatabase(), 0);
                restoreInfo.setState2(STATE_ALL_DISABLED);
            } else {
                RestoreImageDao.updateAllStatus(dbHelper.getWritableDatabase(), 1);
                restoreInfo.setState2(STATE_ALL_ENABLED);
            }
        }
    }

    /**
     * Image items; entry type 8 maps back to state2 in onActivityResult.
     */
    public void openItemsType8() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState2();

        if (state == STATE_ERROR_NO_DATA) {
            return;
        }

        Intent intent = new Intent(context, RestoreItemActivity.class);
        intent.putExtra("EXTRA_IS_MULTI_CLOUD", restoreInfo.getMode() == RESTORE_MODE_MULTI_CLOUD);
        intent.putExtra("EXTRA_SELECT_STATE", state);
        intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", BACKUP_ENTRY_TYPE_IMAGE);
        startActivityForResult(intent, ACTIVITY_RESTORE_ITEM_SELECTION);
    }

    /**
     * Video category, through state3 and RestoreVideoDao.
     */
    public void toggleSettingC() {

        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState3();

        if (state != STATE_ERROR_NO_DATA) {
            if (state == STATE_ALL_ENABLED) {
                RestoreVideoDao.updateAllStatus(dbHelper.getWritableDatabase(), 0);
                restoreInfo.setState3(STATE_ALL_DISABLED);
            } else {
                RestoreVideoDao.updateAllStatus(dbHelper.getWritableDatabase(), 1);
                restoreInfo.setState3(STATE_ALL_ENABLED);
            }
        }
    }

    /**
     * Video items; entry type 32 maps back to state3.
     */
    public void openItemsType32() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState3();

        if (state == STATE_ERROR_NO_DATA) {
            return;
        }

        Intent intent = new Intent(context, RestoreItemActivity.class);
        intent.putExtra("EXTRA_IS_MULTI_CLOUD", restoreInfo.getMode() == RESTORE_MODE_MULTI_CLOUD);
        intent.putExtra("EXTRA_SELECT_STATE", state);
        intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", BACKUP_ENTRY_TYPE_VIDEO);
        startActivityForResult(intent, ACTIVITY_RESTORE_ITEM_SELECTION);
    }


    /**
     * Audio category, through state4 and the audio DAO's own update method.
     */
    public void toggleSettingD() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState4();

        if (state != STATE_ERROR_NO_DATA) {
            if (state == STATE_ALL_ENABLED) {
                RestoreAudioDao.updateAllRestoreAudioStatus(dbHelper.getWritableDatabase(), 0);
                restoreInfo.setState4(STATE_ALL_DISABLED);
            } else {
                RestoreAudioDao.updateAllRestoreAudioStatus(dbHelper.getWritableDatabase(), 1);
                restoreInfo.setState4(STATE_ALL_ENABLED);
            }
        }
    }

    /**
     * Audio items; entry type 16 maps back to state4.
     */
    public void openItemsType16() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState4();

        if (state == STATE_ERROR_NO_DATA) {
            return;
        }

        Intent intent = new Intent(context, RestoreItemActivity.class);
        intent.putExtra("EXTRA_IS_MULTI_CLOUD", restoreInfo.getMode() == RESTORE_MODE_MULTI_CLOUD);
        intent.putExtra("EXTRA_SELECT_STATE", state);
        intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", BACKUP_ENTRY_TYPE_AUDIO);
        startActivityForResult(intent, ACTIVITY_RESTORE_ITEM_SELECTION);
    }

    /**
     * Document category, through state5 and RestoreDocumentDao.
     */
    public void toggleSettingE() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState5();

        if (state != STATE_ERROR_NO_DATA) {
            if (state == STATE_ALL_ENABLED) {
                RestoreDocumentDao.updateAllStatus(dbHelper.getWritableDatabase(), 0);
                restoreInfo.setState5(STATE_ALL_DISABLED);
            } else {
                RestoreDocumentDao.updateAllStatus(dbHelper.getWritableDatabase(), 1);
                restoreInfo.setState5(STATE_ALL_ENABLED);
            }
        }
    }

    /**
     * Document items; entry type 128 maps back to state5.
     */
    public void openItemsType128() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState5();

        if (state == STATE_ERROR_NO_DATA) {
            return;
        }

        Intent intent = new Intent(context, RestoreItemActivity.class);
        intent.putExtra("EXTRA_IS_MULTI_CLOUD", restoreInfo.getMode() == RESTORE_MODE_MULTI_CLOUD);
        intent.putExtra("EXTRA_SELECT_STATE", state);
        intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", BACKUP_ENTRY_TYPE_DOCUMENT);
        startActivityForResult(intent, ACTIVITY_RESTORE_ITEM_SELECTION);
    }

    /**
     * User app data category, through state6 and RestoreUserAppDataDao.
     */
    public void toggleSettingF() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState6();

        if (state != STATE_ERROR_NO_DATA) {
            if (state == STATE_ALL_ENABLED) {
                RestoreUserAppDataDao.updateAllStatus(dbHelper.getWritableDatabase(), 0);
                restoreInfo.setState6(STATE_ALL_DISABLED);
            } else {
                RestoreUserAppDataDao.updateAllStatus(dbHelper.getWritableDatabase(), 1);
                restoreInfo.setState6(STATE_ALL_ENABLED);
            }
        }
    }

    /**
     * User app data items; entry type 64 maps back to state6.
     */
    public void openItemsType64() {
        final OnMemoryRestoreInfo restoreInfo = binding.getRestoreInfo();

        int state = restoreInfo.getState6();

        if (state == STATE_ERROR_NO_DATA) {
            return;
        }

        Intent intent = new Intent(context, RestoreItemActivity.class);
        intent.putExtra("EXTRA_IS_MULTI_CLOUD", restoreInfo.getMode() == RESTORE_MODE_MULTI_CLOUD);
        intent.putExtra("EXTRA_SELECT_STATE", state);
        intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", BACKUP_ENTRY_TYPE_USER_APP_DATA);
        startActivityForResult(intent, ACTIVITY_RESTORE_ITEM_SELECTION);
    }

    /**
     * Sends no extras; an OK result only refreshes the sync options label.
     */
    public void openRestoreMethodDialog() {
        Intent intent = new Intent(context, RestoreMethodSelectDialogActivity.class);
        startActivityForResult(intent, ACTIVITY_RESTORE_METHOD_SELECT);
    }

    public void openSystemSettings() {
        Intent intent = new Intent(context, SystemSettingSelectActivity.class);
        startActivityForResult(intent, ACTIVITY_SYSTEM_SETTING_SELECT);
    }

    public void openCompressionDialog() {
        Intent intent = new Intent(context, CompressionSelectDialogActivity.class);
        // Sends the current persisted flag so the dialog opens on it; extra_from_restore marks the
        // launch as coming from this screen.
        intent.putExtra("extra_enabled_compression", ImageCompressUtil.isCompressionEnabled(context));
        intent.putExtra("extra_from_restore", true);
        startActivityForResult(intent, ACTIVITY_COMPRESS_IMAGE_SELECT);
    }

    public void closeScreen() {
        // Goes through the overridden finish so the restore info is returned to the caller.
        finish();
    }

    @Override
    protected DialogParams createDialogParams(int dialogType, Bundle arguments) {
        // Every case builds a non-cancelable dialog. The broken-zip dialog is the only one with
        // just a negative button, and the two caution dialogs share one format string filled with
        // the version or the model word.
        switch (dialogType) {
            case DIALOG_CANNOT_DOWNLOAD_FILE: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_unable_download);
                params.setPositiveButtonResId(android.R.string.ok);
                return params;
            }
            case DIALOG_NO_RESTORE_FILES: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_error_no_restore_files);
                params.setPositiveButtonResId(R.string.button_close);
                return params;
            }
            case DIALOG_BACKUP_IS_CREATED_IN_OTHER_VERSION: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.label_caution);
                params.setMessage(getString(R.string.format_different_content,
                        getString(R.string.word_version)));
                params.setPositiveButtonResId(android.R.string.ok);
                return params;
            }
            case DIALOG_BACKUP_IS_CREATED_IN_OTHER_MODEL: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.label_caution);
                params.setMessage(getString(R.string.format_different_content,
                        getString(R.string.word_model)));
                params.setPositiveButtonResId(android.R.string.ok);
                return params;
            }
            case DIALOG_ZIP_FILE_BROKEN: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_zip_file_broken);
                params.setNegativeButtonResId(R.string.button_back);
                return params;
            }
            case DIALOG_MULTI_CLOUD_INFO_FAILED: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_failed_to_get_multi_cloud_restore_file_info);
                params.setPositiveButtonResId(R.string.button_close);
                return params;
            }
        }

        // Dialog types not handled above, including any the base class defines, get their
        // parameters from the superclass.
        return super.createDialogParams(dialogType, arguments);
    }

    /**
     * Both button callbacks are empty, so pressing a button on any of these dialogs only closes
     * it, with no further action.
     */
    @Override
    public void onPositiveResult(int type) {
    }

    @Override
    public void onNegativeResult(int type) {
    }
}
