/*
 * Lets the user pick one backup archive held in online storage and hands it back to the calling
 * screen as the result. LoadFilesTask fills the bound list. Tapping an entry that is not yet
 * complete runs DownloadTask, which chains into ZipRestoreTask; that task fills the entry with its
 * history and selects it. Tapping a complete entry only moves the single selection. The overridden
 * finish() runs PasswordCheckTask on the selected entry, and that task puts the device id, zip
 * pair and history into the result intent. When either import task returns 3, the archive is
 * parked in tempRestoreInfo and a password dialog starts; onActivityResult then reruns the
 * matching task with the typed password.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.dao.HistoryDetailDao;
import jp.co.milarix.backup.databinding.RestoreOnlineFileItemBinding;
import jp.co.milarix.backup.databinding.RestoreOnlineFileSelectBinding;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.OnlineStorageFileInfo;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.common.async.AsyncResult;

/**
 * The activity is its own dialog listener, but onPositiveResult and onNegativeResult have empty
 * bodies, so pressing a button on dialogs 27, 48 or 73 does nothing further in this class.
 */
public class RestoreOnlineFileSelectActivity extends BaseDialogActivity2 implements
        BaseDialogActivity2.DialogResultListener {

    /**
     * The array literal is used only for its length, so this constant is 11. describeContents
     * compares the system-app history count with it to print one combined label instead of each
     * item.
     */
    private static final int SYSTEM_APP_DATA_COUNT = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}.length;

    /**
     * Shared by LoadFilesTask, ZipRestoreTask and PasswordCheckTask. ZipRestoreTask also opens a
     * writable database from it to read history details.
     */
    private final InternalBackupDatabase dbHelper = InternalBackupDatabase.getDatabase(false);
    private RestoreOnlineFileSelectBinding binding;
    /**
     * Holds the zip pair and device id between an import task asking for a password and
     * onActivityResult. It is saved with the instance state so a recreated activity can still
     * resume, and it is set to null once request code 5 or 6 has been handled.
     */
    private RestoreMenuUtil.TempRestoreInfo tempRestoreInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.restore_online_file_select_activity);
        binding.setActivity(this);
        setupToolbar(R.string.title_restore_file_select, true);

        // On a fresh start the list is fetched. On recreation the saved list is reused, and it is
        // fetched again only when the bundle holds none, for example because the first load had
        // not finished before saving.
        if (savedInstanceState == null) {
            loadFileList();
        } else {
            ArrayList<OnlineStorageFileInfo> onlineStorageFileInfoList = savedInstanceState
                    .getParcelableArrayList("onlineStorageFileInfoList");
            if (onlineStorageFileInfoList == null) {
                loadFileList();
            } else {
                binding.setFiles(onlineStorageFileInfoList);
            }
            tempRestoreInfo = savedInstanceState.getParcelable("tempRestoreInfo");
        }

        // The position indexes the bound list directly. An entry whose isComplete() is false
        // starts a download and import. A complete, unselected entry takes the selection from the
        // entry that held it, so at most one entry stays selected. Clicking the already selected
        // entry does nothing.
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<OnlineStorageFileInfo> files = binding.getFiles();
                OnlineStorageFileInfo info = files.get(position);
                if (!info.isComplete()) {
                    new DownloadTask(info).execute();
                } else if (!info.isSelected()) {
                    OnlineStorageFileInfo oldSelected = findSelectedFile(files);
                    if (oldSelected != null) {
                        oldSelected.setSelected(false);
                    }
                    info.setSelected(true);
                }
            }
        });

    }

    /**
     * Request code 5 comes from ZipRestoreTask and 6 from PasswordCheckTask. A cancelled code 5
     * just leaves the list as it is. A cancelled code 6 calls the base finish, which skips the
     * override here, so no check runs again. Both tasks copy the zip pair and name in their
     * constructors, so clearing tempRestoreInfo afterwards is safe.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 5:
        case 6:
            if (requestCode == 5) {
                if (resultCode == RESULT_OK) {
                    String passwd = data.getStringExtra("extra_password");
                    new ZipRestoreTask(tempRestoreInfo, passwd).execute();
                }
            } else {
                if (resultCode == RESULT_OK) {
                    String passwd = data.getStringExtra("extra_password");
                    new PasswordCheckTask(tempRestoreInfo, passwd).execute();
                } else {
                    super.finish();
                }
            }
            tempRestoreInfo = null;
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reruns LoadFilesTask, which shows the wait dialog again and replaces the bound list with
     * whatever the loader returns.
     */
    public void reloadFileList() {
        loadFileList();
    }

    /**
     * Goes through the overridden finish(), so a selected entry is still password-checked before
     * the activity closes.
     */
    public void closeActivity() {
        finish();
    }

    private void loadFileList() {
        new LoadFilesTask().execute();
    }

    /**
     * Builds dialogs 27, 48 and 73; any other id is left to the base class. Dialog 73 cannot be
     * cancelled and offers only a back button, while 27 and 48 are cancelable and have an OK
     * button.
     */
    @Override
    protected DialogParams createDialogParams(int dialogId, Bundle args) {
        switch (dialogId) {
        case 27: {
            DialogParams dp = new DialogParams();
            dp.setTitleResId(R.string.title_error);
            dp.setMessageResId(R.string.message_unable_download);
            dp.setCancelable(true);
            dp.setPositiveButtonResId(android.R.string.ok);
            return dp;
        }
        case 48: {
            DialogParams dp = new DialogParams();
            dp.setTitleResId(R.string.title_error);
            dp.setMessageResId(R.string.message_error_no_restore_files);
            dp.setCancelable(true);
            dp.setPositiveButtonResId(android.R.string.ok);
            return dp;
        }
        case 73: {
            DialogParams dp = new DialogParams();
            dp.setCancelable(false);
            dp.setTitleResId(R.string.title_error);
            dp.setMessageResId(R.string.message_zip_file_broken);
            dp.setNegativeButtonResId(R.string.button_back);
            return dp;
        }
        }
        return super.createDialogParams(dialogId, args);
    }

    /**
     * When a file is selected, it is checked before the activity finishes
     * and returns it as the result.
     */
    @Override
    public void finish() {
        List<OnlineStorageFileInfo> onlineStorageFileInfoList = binding
                .getFiles();
        // If the list has not been loaded yet, the activity closes without setting any result.
        if (onlineStorageFileInfoList == null) {
            super.finish();
            return;
        }
        final OnlineStorageFileInfo fileInfo = findSelectedFile(onlineStorageFileInfoList);
        // With no selection, the caller gets RESULT_OK with an intent that carries none of the
        // EXTRA_ values set by PasswordCheckTask.
        if (fileInfo == null) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            super.finish();
        } else {
            // The activity stays open here. PasswordCheckTask closes it later through the base
            // finish, which avoids coming back into this override.
            new PasswordCheckTask(fileInfo, BackupApplication.archivePassword).execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getFiles() may be null while the first load is running. onCreate then reads null back
        // and loads again.
        outState.putParcelableArrayList("onlineStorageFileInfoList",
                binding.getFiles());
        outState.putParcelable("tempRestoreInfo", tempRestoreInfo);
    }

    /**
     * Keeps a reference to the list it is given rather than a copy, so changes to selection or
     * updates on the entries are the objects this adapter renders.
     */
    public static class FileListAdapter extends BaseAdapter {

        private final List<OnlineStorageFileInfo> items;
        private final LayoutInflater inflater;

        private FileListAdapter(Context context, List<OnlineStorageFileInfo> files) {
            this.items = files;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The constructor is private, so this factory is the only way to build the adapter.
         */
        public static FileListAdapter create(Context context,
                List<OnlineStorageFileInfo> files) {
            return new FileListAdapter(context, files);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public OnlineStorageFileInfo getItem(int position) {
            return getFileInfo(position);
        }

        public OnlineStorageFileInfo getFileInfo(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RestoreOnlineFileItemBinding binding;
            // A recycled convertView must have been inflated through RestoreOnlineFileItemBinding,
            // so that getBinding finds its binding and the new entry can simply be rebound.
            if (convertView == null) {
                binding = RestoreOnlineFileItemBinding.inflate(inflater, parent, false);
            } else {
                binding = DataBindingUtil.getBinding(convertView);
            }
            binding.setFileInfo(getFileInfo(position));
            return binding.getRoot();
        }

        /**
         * Joins labels with ", " in a fixed order: system apps, then user data, then device file
         * types. If all 11 system-app entries are present, one combined label is used whatever
         * their resultFlag; otherwise only entries whose resultFlag is not 2 are named. Example: 3
         * system entries with one flagged 2, 1 user entry, and meta files holding type 16 twice
         * give four labels. With a non-null history, both history lists and zipFileInfo must be
         * non-null.
         */
        public static String describeContents(Context context,
                HistoryDto history,
                List<HistoryDetailDto> systemAppHistories,
                List<HistoryDetailDto> userDataHistories,
                RestoreMenuUtil.MultiCloudRestoreFileInfo zipFileInfo) {
            // With no history, only the label_no_get string is returned and no lists are read.
            if (history == null) {
                return context.getString(R.string.label_no_get);
            }
            StringBuilder sb = new StringBuilder();
            ResourceLabelProvider labelProvider = new ResourceLabelProvider(context);
            if (systemAppHistories.size() == SYSTEM_APP_DATA_COUNT) {
                sb.append(context.getString(R.string.label_system_app_data));
            } else {
                for (HistoryDetailDto detail : systemAppHistories) {
                    if (detail.resultFlag != 2) {
                        if (sb.length() > 0) { sb.append(", "); }
                        sb.append(labelProvider.getSystemAppLabel(detail.dataType));
                    }
                }
            }
            for (HistoryDetailDto detail : userDataHistories) {
                if (sb.length() > 0) { sb.append(", "); }
                sb.append(labelProvider.getDataTypeLabel(detail.dataType));
            }
            // Each of the four file types adds its label at most once, however many meta files
            // carry it, and always in the order 8, 16, 32, 128.
            List<MetaFile> metaFiles = zipFileInfo.getDeviceFiles();
            if (metaFiles != null) {
                if (containsFileType(metaFiles, 8)) {
                    if (sb.length() > 0) { sb.append(", "); }
                    sb.append(labelProvider.getDataTypeLabel(8));
                }
                if (containsFileType(metaFiles, 16)) {
                    if (sb.length() > 0) { sb.append(", "); }
                    sb.append(labelProvider.getDataTypeLabel(16));
                }
                if (containsFileType(metaFiles, 32)) {
                    if (sb.length() > 0) { sb.append(", "); }
                    sb.append(labelProvider.getDataTypeLabel(32));
                }
                if (containsFileType(metaFiles, 128)) {
                    if (sb.length() > 0) { sb.append(", "); }
                    sb.append(labelProvider.getDataTypeLabel(128));
                }
            }
            return sb.toString();
        }

        /**
         * Linear scan that stops at the first meta file whose fileType matches; an empty list
         * gives false.
         */
        private static boolean containsFileType(List<MetaFile> metaFiles, int value) {
            for (MetaFile metaFile : metaFiles) {
                if (value == metaFile.fileType) {
                    return true;
                }
            }
            return false;
        }

        /**
         * getMetaFile() must be non-null here, because its exServiceId is read directly.
         */
        public static String getServiceName(Context context, RestoreMenuUtil.MultiCloudRestoreFileInfo zipFileInfo) {
            MetaFile metaFile = zipFileInfo.getMetaFile();
            return CloudServiceUtil.getStorageLabel(metaFile.exServiceId, context, true);
        }
    }

    /**
     * Result 1 binds the loaded list and removes the wait dialog. Results 2 and 3 show error
     * dialog 48 or 27 and close through the base finish, leaving no result set. Any other value
     * throws.
     */
    private class LoadFilesTask extends RestoreMenuUtil.OnlineStorageLoader {

        public LoadFilesTask() {
            super(context, dbHelper);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onPostExecute(Pair<Integer, ArrayList<OnlineStorageFileInfo>> result) {
            handleResult(result);
        }

        protected void handleResult(
                Pair<Integer, ArrayList<OnlineStorageFileInfo>> result) {
            switch (result.first) {
            case 1:
                binding.setFiles(result.second);
                dismissDialogFragment();
                break;
            case 2:
                showMessage(48);
                // The qualified super call skips the overridden finish(), so no password check is
                // attempted on an empty or failed load.
                RestoreOnlineFileSelectActivity.super.finish();
                break;
            case 3:
                showMessage(27);
                RestoreOnlineFileSelectActivity.super.finish();
                break;
            default:
                throw new UnsupportedOperationException("taskResult=" + result.first);
            }
        }
    }

    /**
     * Wraps one list entry. Result 1 stores the downloaded zip pair on that entry and goes
     * straight on to ZipRestoreTask with the app-wide archive password. Results 2 and 3 show an
     * error dialog and keep the activity open on the list.
     */
    private class DownloadTask extends RestoreMenuUtil.CloudFileDownloader {

        private final OnlineStorageFileInfo fileInfo;

        private DownloadTask(OnlineStorageFileInfo fileInfo) {
            super(context, fileInfo.getFileInfo());
            this.fileInfo = fileInfo;
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onPostExecute(Pair<Integer, ZipFilePair> result) {
            handleResult(result);
        }

        protected void handleResult(Pair<Integer, ZipFilePair> result) {
            switch (result.first) {
            case 1: {
                ZipFilePair zipFilePair = result.second;
                this.fileInfo.setZipFile(zipFilePair);
                // The wait dialog is not dismissed here; ZipRestoreTask shows it again in
                // onPreExecute and dismisses it when it finishes.
                new ZipRestoreTask(fileInfo, BackupApplication.archivePassword).execute();
                break;
            }
            case 2: {
                showMessage(73);
                dismissDialogFragment();
                break;
            }
            case 3: {
                showMessage(27);
                dismissDialogFragment();
                break;
            }
            default:
                throw new IllegalStateException("taskResult=" + result.first);
            }
        }
    }

    private class ZipRestoreTask extends RestoreMenuUtil.BackupFileImporter {

        private final String deviceId;
        private final ZipFilePair zipFilePair;
        /**
         * True when built from a list entry with the app-wide password, and false when rebuilt
         * from tempRestoreInfo after the user typed a password. It becomes extra_trial 1 or 2.
         */
        private final boolean firstTrial;

        private ZipRestoreTask(OnlineStorageFileInfo fileInfo, String password) {
            super(context, dbHelper, fileInfo.getZipFile().getFile(), password);
            zipFilePair = fileInfo.getZipFile();
            deviceId = fileInfo.getFileInfo().getDeviceId();
            firstTrial = true;
        }

        private ZipRestoreTask(RestoreMenuUtil.TempRestoreInfo tempRestoreInfo, String password) {
            super(context, dbHelper, tempRestoreInfo.getZipFiles().getFile(), password);
            zipFilePair = tempRestoreInfo.getZipFiles();
            deviceId = tempRestoreInfo.getName();
            firstTrial = false;
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onPostExecute(AsyncResult<Integer, BackupMetadata, HistoryDto> result) {
            handleResult(result);
        }

        protected void handleResult(AsyncResult<Integer, BackupMetadata, HistoryDto> taskResult) {
            switch (taskResult.first) {
            case 1: {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                BackupMetadata metadata = taskResult.second;
                HistoryDto history = taskResult.third;
                List<OnlineStorageFileInfo> fileInfos = binding.getFiles();
                OnlineStorageFileInfo fileInfo = null;
                // The entry is found by equals on its zip pair, because the task holds only the
                // pair. The matching entry is updated with the imported history, its details and
                // the backup's model. If no entry matches, nothing is selected, but the wait
                // dialog is still dismissed.
                for (OnlineStorageFileInfo f : fileInfos) {
                    if (zipFilePair.equals(f.getZipFile())) {
                        List<HistoryDetailDto> details = HistoryDetailDao.findHistoryDetails(db, history.uid);
                        fileInfo = f;
                        fileInfo.update(history, details, metadata.getModel());
                        break;
                    }
                }
                if (fileInfo != null) {
                    OnlineStorageFileInfo oldSelected = findSelectedFile(fileInfos);
                    if (oldSelected != null) {
                        oldSelected.setSelected(false);
                    }
                    fileInfo.setSelected(true);
                }
                dismissDialogFragment();
                break;
            }
            case 2: {
                showMessage(73);
                dismissDialogFragment();
                break;
            }
            case 3: {
                // The archive is stashed so onActivityResult can rebuild a ZipRestoreTask. The
                // password dialog receives the trial number and the archive's file name, and it
                // answers under request code 5.
                tempRestoreInfo = new RestoreMenuUtil.TempRestoreInfo(zipFilePair, deviceId);
                Intent intent = new Intent(context, ConfirmPasswordDialogActivity.class);
                intent.putExtra("extra_trial", firstTrial ? 1 : 2);
                intent.putExtra("extra_file_name", zipFilePair.getFile().getName());
                startActivityForResult(intent, 5);
                dismissDialogFragment();
                break;
            }
            case 4: {
                dismissDialogFragment();
                break;
            }
            default:
                throw new IllegalStateException("taskResult=" + taskResult.first);
            }
        }
    }

    /**
     * Runs the same import as ZipRestoreTask, but every outcome except 3 ends the activity. Result
     * 1 returns device id, zip pair and history as RESULT_OK. Result 2 shows dialog 73 and closes.
     * Result 4 closes without setting a result.
     */
    private class PasswordCheckTask extends RestoreMenuUtil.BackupFileImporter {

        private final String deviceId;
        private final ZipFilePair zipFilePair;
        private final boolean firstTrial;

        private PasswordCheckTask(OnlineStorageFileInfo fileInfo, String password) {
            super(context, dbHelper, fileInfo.getZipFile().getFile(), password);
            zipFilePair = fileInfo.getZipFile();
            deviceId = fileInfo.getFileInfo().getDeviceId();
            firstTrial = true;
        }

        private PasswordCheckTask(RestoreMenuUtil.TempRestoreInfo tempRestoreInfo, String password) {
            super(context, dbHelper, tempRestoreInfo.getZipFiles().getFile(), password);
            zipFilePair = tempRestoreInfo.getZipFiles();
            deviceId = tempRestoreInfo.getName();
            firstTrial = false;
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected void onPostExecute(AsyncResult<Integer, BackupMetadata, HistoryDto> result) {
            handleResult(result);
        }

        protected void handleResult(AsyncResult<Integer, BackupMetadata, HistoryDto> taskResult) {
            switch (taskResult.first) {
            case 1: {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_DEVICE_ID", deviceId);
                intent.putExtra("EXTRA_ZIP_FILE_PAIR", zipFilePair);
                intent.putExtra("EXTRA_HISTORY", taskResult.third);
                setResult(RESULT_OK, intent);
                RestoreOnlineFileSelectActivity.super.finish();
                break;
            }
            case 2: {
                showMessage(73);
                RestoreOnlineFileSelectActivity.super.finish();
                break;
            }
            // As in ZipRestoreTask, but the dialog answers under request code 6, so a successful
            // password leads to another check rather than a re-import.
            case 3: {
                tempRestoreInfo = new RestoreMenuUtil.TempRestoreInfo(zipFilePair, deviceId);
                Intent intent = new Intent(context, ConfirmPasswordDialogActivity.class);
                intent.putExtra("extra_trial", firstTrial ? 1 : 2);
                intent.putExtra("extra_file_name", zipFilePair.getFile().getName());
                startActivityForResult(intent, 6);
                dismissDialogFragment();
                break;
            }
            case 4: {
                RestoreOnlineFileSelectActivity.super.finish();
                break;
            }
            default:
                throw new IllegalStateException("taskResult=" + taskResult.first);
            }
        }
    }

    @Override
    public void onPositiveResult(int dialogId) {
    }

    @Override
    public void onNegativeResult(int dialogId) {
    }

    /**
     * Returns the first selected entry, or null for an empty list or no selection. The click
     * handler and ZipRestoreTask clear the entry returned here before selecting another.
     */
    private static OnlineStorageFileInfo findSelectedFile(List<OnlineStorageFileInfo> fileInfos) {
        for (OnlineStorageFileInfo f : fileInfos) {
            if (f.isSelected()) {
                return f;
            }
        }
        return null;
    }
}
