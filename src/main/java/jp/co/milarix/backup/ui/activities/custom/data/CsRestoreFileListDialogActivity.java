/*
 * Lets the user pick one backup to restore and returns it to the caller as the activity result.
 * The backup comes from the phone or, for storage type 14, from the cloud. onCreate sets the title
 * and buttons, and each onResume calls loadFileList, which starts one background task:
 * ScanFolderTask lists local backups and scans any the history does not hold yet, while
 * ScanAllFilesTask lists cloud backups. Choosing a row fills mSelectedLocalFileInfo or
 * mSelectedOnlineFileInfo, clears the other, and enables the decision button. A cloud pick is
 * downloaded first and then scanned as a single item by a new ScanFolderTask, which presses the
 * decision button itself once a uid is found. onBackupFileSelected, the listener method this
 * activity implements and hands to its scanner, shows a password dialog whose buttons answer the
 * held BackupFileInfo through submit or cancel.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.BackupFileSelectionListener;
import jp.co.milarix.backup.BackupFileInfo;
import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CsConfirmDataSaveBoxActivity;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.LocalStorageFileInfo;
import jp.co.milarix.backup.util.OnlineStorageFileInfo;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.backup.util.StorageUtils;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.util.PreferenceUtil;

/**
 * 復元時の【ファイル選択】ダイアログ
 */
public class CsRestoreFileListDialogActivity extends CustomBaseActivity implements BackupFileSelectionListener {
    /**
     * Intent extra key prefixed with the class name, so it cannot clash with keys that other
     * activities put in the same intent.
     */
    public static final String EXTRA_INITIAL_UID = CsRestoreFileListDialogActivity.class.getName() + ".EXTRA_INITIAL_UID";

    /** ファイル選択エラー */
    public static final String EXTRA_FILE_SELECT_ERROR = CsRestoreFileListDialogActivity.class.getName() + ".EXTRA_FILE_SELECT_ERROR";

    /** パスワードを入力するダイアログ*/
    JSDialogFragment mPasswordConfirmDialog;

    /** リスト表示など主要ビュー */
    AbsListView mLstView;
    private Button mBtnRefresh;
    private Button mBtnCancel;
    /**
     * Disabled in onCreate and by the refresh button; a row click enables it, and ScanFolderTask
     * clicks it itself after a downloaded cloud backup has been scanned.
     */
    Button mBtnDecision;

    /** ローカルのバックアップファイルのスキャナ */
    LocalBackupFileScanner mScanner;

    /**
     * A task field stays set after its task ends. loadFileList starts a task only while the field
     * is null, and RefreshAllListener is what clears the fields.
     */
    ScanAllFilesTask scanAllFilesTask;
    FilesListLoadTask filesListLoadTask;
    ScanFolderTask scanFolderTask;

    /** 選択したローカルファイルの情報*/
    LocalBackupFileInfo mSelectedLocalFileInfo;

    /** 選択したオンラインファイルの情報 */
    OnlineBackupFileInfo mSelectedOnlineFileInfo;

    /** ストレージタイプ */
    int mStorageType;

    /**
     * Evaluates to 11, the number of elements in the array literal; only the length is kept.
     */
    final int ITEM_COUNT = new int[] {
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11
    }.length;

    /**
     * Set by onBackupFileSelected while a password is being asked for. The password dialog's
     * buttons call submit or cancel on it, and onPause releases it and clears the field.
     */
    BackupFileInfo mSelectedBackupFileInfo;

    /** データベースヘルパ */
    DatabaseHelper mDatabaseHelper = DatabaseProvider.getHelper(false);

    /** パスワードダイアログを表示しているかどうか */
    boolean mIsPasswordDialogShown = false;

    /** ダウンロード中かどうかを判断 */
    boolean mIsDownloading = false;
    
    /** スキャン処理用ダイアログ */
    JSDialogFragment mAddingDialog;

    /**
     * Static, so a value set here would be shared by every instance of this activity in the
     * process.
     */
    static boolean mInitialized = false;

    /** 全フォルダをスキャンするかどうか*/
    boolean mIsScanAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_restore_file_list_dialog);

        /** EXTRAから各種パラメータ取得*/
        Bundle extras = getIntent().getExtras();
        // Type 14 selects the cloud listing in loadFileList and the refresh label below. Types 1
        // and 14 both get the history title.
        mStorageType = extras.getInt("storage_type");
        Log.d("CsRsFileLiDgActivity","onCreate()-PARAM_NAME_STORAGE_TYPE = "+mStorageType);
        mIsScanAll = getIntent().getExtras().getBoolean("CsRestoreFileListDialogActivity.extra.IS_SCAN_ALL", false);

        /** タイトル設定*/
        TextView txtTitle = (TextView) findViewById(R.id.title);
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.title_file_select) + ":");
        // Types 1 and 14 append the history title after the colon; any other type asks
        // BackupDataTitles for its title.
        if (mStorageType == 1
                || mStorageType == 14) {
            sb.append(getString(R.string.title_history));
        } else {
            BackupDataTitles backupDataTitles = new BackupDataTitles(mContext);
            try {
                sb.append(backupDataTitles.getTitle(mStorageType));
            } catch (Exception e) {
                /** エラーダイアログを表示*/
                showMessageDialog(58);
                return;
            }
        }
        txtTitle.setText(sb);

        /** リスト表示グリッドビューの取得*/
        mLstView = (AbsListView) findViewById(R.id.lst_restore_files);

        /** 【再取得】ボタンの処理*/
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh_list);
        // The refresh button reads "show all files" for the cloud list and "scan all folders
        // again" for every other type; both labels lead to RefreshAllListener.
        if (mStorageType == 14) {
            mBtnRefresh.setText(R.string.button_show_all_file);
        } else {
            mBtnRefresh.setText(R.string.button_scan_all_folders_again);
        }
        mBtnRefresh.setOnClickListener(new RefreshAllListener(this));

        /** 【キャンセル】ボタンの処理*/
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new CancelListener(this));

        /** 【決定】ボタンの処理*/
        mBtnDecision = (Button) findViewById(R.id.btn_select);
        mBtnDecision.setOnClickListener(new SelectListener(this));
        // Stays disabled until a row is chosen, so the decision cannot run before a list has been
        // shown.
        mBtnDecision.setEnabled(false);

        /** 利用できるストレージがなければダイアログを表示*/
        if(!hasWritableStorage(StorageUtils.getStorageTypes())){
            showMessageDialog(1);
        }
    }

    /**
     * True as soon as one listed type passes both tests. Any type other than 3 needs an existing,
     * writable directory, and then only types 1 and 6 return true. Type 3 skips the directory test
     * but matches no case, so it never makes the result true. Example: [3, 6] with a writable
     * type-6 directory returns true on the second entry; an empty list returns false.
     */
    private boolean hasWritableStorage(List<Integer> challengeTypes) {
        for (Integer storageType : challengeTypes) {
            if (storageType != 3) {
                File file = StorageUtil.getStorageDirectory(storageType);
                if (file == null || !file.canWrite()) {
                    continue;
                }
            }
            switch (storageType) {
            case 1:
                if (StorageUtil.getStorageDirectory(1) != null) {
                    return true;
                }
                break;
            case 6:
                if (StorageUtil.getStorageDirectory(6) != null) {
                    return true;
                }
                break;
            default:
                break;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume once the list view is set. The null checks in loadFileList stop a
        // second scan task from starting while the field is still set.
        if (mLstView != null) {
            loadFileList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a scan that is in progress when the screen leaves the foreground; the scanner is
        // the one ScanFolderTask created or the one restored from saved state.
        if (mScanner != null) {
            mScanner.cancel();
        }

        if (mSelectedBackupFileInfo != null) {
            // If release throws, the exception is dropped and the field stays set, so the next
            // pause tries again.
            try {
                mSelectedBackupFileInfo.release();
                mSelectedBackupFileInfo = null;
            } catch (Exception e) {
                // ignore.
            }
        }
        
        if(mPasswordConfirmDialog!=null){
            // The dialog reference is not cleared after dismissal, so this call runs on every
            // pause that follows the first password prompt.
            mPasswordConfirmDialog.onDismiss(mPasswordConfirmDialog.getDialogInterface());
        }
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    @Override
    protected MessageDialog onCreateMessageDialog(int dialogId, Bundle args) {
        // Builds the MessageDialog for each id this screen shows; any other id, such as 5, 65, 66
        // or 69 from handleDataSaveBoxError, goes to the base class. Ids 1, 58, 67, 68, 78, 79 and
        // 130 cannot be cancelled, so the user must press their button. Of these, ids 1, 58, 68,
        // 78 and 79 close the screen from their listener.
        MessageDialog dialog;
        switch (dialogId) {
        case 1:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_available_storage_not_found);
            dialog.setPositiveButton(R.string.button_ok, new StorageNotFoundListener(this));
            break;
        case 50:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_wifi_restore_check);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;
        case 32:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_error_file);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 33:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_not_connected_to_wifi);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 34:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_invalid_backup_file);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 31:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_unable_download);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        // Ids 89 to 95 are the ones chosen by showDropboxErrorDialog; the message text ends with
        // the status code in parentheses, e.g. id 90 ends in "(401)".
        case 89:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_dropbox_code_400) + "(400)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 90:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_re_authentication) + "(401)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 91:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_not_found_file) + "(404)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 92:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_retry_new_item) + "(429)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 93:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_dropbox_code_503) + "(503)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 94:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_dropbox_code_507) + "(507)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 95:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_dropbox_code_etc);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        // Ids 96 to 100 are the Google Drive counterparts chosen by showGoogleDriveErrorDialog; id
        // 98 reuses the same not-found message as id 91.
        case 96:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_googledrive_code_400)
                    + "(400)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;

        case 97:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_re_authentication_for_googledrive)
                    + "(401)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;
        case 98:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_not_found_file)
                    + "(404)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;
        case 99:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessageText(getString(R.string.message_googledrive_code_503)
                    + "(503)");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;
        case 100:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_googledrive_code_etc);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;
        case 58:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_caution);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.message_mismatch);
            dialog.setPositiveButton(android.R.string.ok, new MismatchDialogListener(this));
            break;
        case 70:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_error_no_restore_files);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;
            /** dセーブ用*/
        case 78:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_error_data_save_box_work_folder);
            // WorkFolderErrorListener only inherits the finish from StorageNotFoundListener, so
            // closing this dialog closes the screen.
            dialog.setPositiveButton(R.string.button_close, new WorkFolderErrorListener(this));
            break;
        case 68:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_error_data_save_box_connection_timeout);
            dialog.setPositiveButton(R.string.button_close, new ConnectionTimeoutListener(this));
            break;
        case 67:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_error_data_save_box_login);
            dialog.setPositiveButton(android.R.string.ok, null);
            break;
            /** 設定アシスタント用*/
        case 79:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_data_save_box_settings_assist);
            // SettingsAssistListener opens the settings page in a browser before it closes the
            // screen.
            dialog.setPositiveButton(R.string.button_ok, new SettingsAssistListener(this));
            break;
            /** ZIPファイル破損時のエラーダイアログ*/
        case 130:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_zip_file_broken);
            // The only button has a null listener, so unlike the other non-cancelable dialogs here
            // it does not close the screen.
            dialog.setNegativeButton(R.string.button_back, null);
            break;
        default:
            dialog = super.onCreateMessageDialog(dialogId, args);
            break;
        }
        return dialog;
    }

    /** ファイル選択した時の処理。パスワード入力ダイアログを表示する
     * @param backupFileInfo ファイル情報
     */
    @Override
    public void onBackupFileSelected(BackupFileInfo backupFileInfo) {
        // A null selection is ignored, and any info held from an earlier prompt stays in place.
        if (backupFileInfo == null) {
            return;
        }

        // Held until the dialog's OK or Cancel calls submit or cancel on it, or until onPause
        // releases it.
        mSelectedBackupFileInfo = backupFileInfo;
        DialogBuilder builder = new DialogBuilder();
        // Not cancelable, so the only ways out are the two buttons, and each of them answers the
        // held info.
        builder.setCancelable(false);

        View v = mInflater.inflate(R.layout.dialog_confirm_password, null);
        TextView txtErrMsg = (TextView) v.findViewById(R.id.txt_error_message);
        TextView txtFileName = (TextView) v.findViewById(R.id.txt_file_name);
        EditText edtPassword = (EditText) v.findViewById(R.id.edt_password);
        Button btnOk = (Button) v.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);

        builder.setView(v);

        mPasswordConfirmDialog = builder.create();

        // The error line appears only on a retry: an attempt count of 0 or 1 hides it, and 2 or
        // more shows it.
        if (mSelectedBackupFileInfo.getAttemptCount() <= 1) {
            txtErrMsg.setVisibility(View.GONE);
        } else {
            txtErrMsg.setVisibility(View.VISIBLE);
        }
        txtFileName.setText(getString(R.string.label_filename)
                + getString(R.string.word_separator_backup_item_info)
                + mSelectedBackupFileInfo.getFile().getName());

        edtPassword.addTextChangedListener(new PasswordTextWatcher(this, btnOk));

        // Starts disabled; PasswordTextWatcher enables it once something is typed.
        btnOk.setEnabled(false);
        btnOk.setOnClickListener(new PasswordConfirmListener(this, edtPassword));
        btnCancel.setOnClickListener(new PasswordCancelListener(this));

        mPasswordConfirmDialog.showDialog(getSupportFragmentManager(), "CsRsFileLiDgActivity", true);
    }

    /**
     * ファイル一覧をロード
     */
    final void loadFileList() {
        // Starts at most one task per field. Type 14 lists cloud backups and every other type
        // lists local backups. The null argument tells ScanFolderTask to list every backup rather
        // than scan a single downloaded one.
        if (mStorageType == 14) {
            if (scanAllFilesTask == null) {
                scanAllFilesTask = new ScanAllFilesTask(this);
                scanAllFilesTask.execute((Void) null);
            }
        } else {
            if (scanFolderTask == null) {
                scanFolderTask = new ScanFolderTask(this);
                scanFolderTask.execute((LocalBackupFileInfo) null);
            }
        }
    }

    /**
     * HTTP status codes that showDropboxErrorDialog maps to dialogs 89 to 94; any other code gets
     * dialog 95.
     */
    private static final int ERROR_DROPBOX_BAD_REQUEST = 400;
    private static final int ERROR_DROPBOX_UNAUTHORIZED = 401;
    private static final int ERROR_DROPBOX_NOT_FOUND = 404;
    private static final int ERROR_DROPBOX_TOO_MANY_REQUESTS = 429;
    private static final int ERROR_DROPBOX_OVER_QUOTA = 503;
    private static final int ERROR_DROPBOX_OVER_STORAGE = 507;

    private boolean isOnlineFileValid(OnlineBackupFileInfo file) {
        // True only when all four tests hold. The media archive's local copy must exist, and the
        // app-data copy must exist if the cloud record names one. A thumbnail must be loaded, and
        // the cloud id must be non-empty. Example: a null extra name skips the app-data test.
        return AppUtil.getLocalMediaFile(mStorageType, file.remoteFile.getName()).exists()
                && (file.remoteFile.getExtraName() == null || AppUtil.getLocalAppFile(mStorageType, file.remoteFile.getName()).exists())
                && file.thumbnail != null
                && !TextUtils.isEmpty(file.remoteFile.getId());
    }

    /** dropbox用ダイアログエラー表示*/
    private void showDropboxErrorDialog(int code) {

        // Example: 429 shows dialog 92, and 500 falls to the default and shows dialog 95.
        switch (code) {
        case ERROR_DROPBOX_BAD_REQUEST:
            showMessageDialog(89);
            break;
        case ERROR_DROPBOX_UNAUTHORIZED:
            showMessageDialog(90);
            break;
        case ERROR_DROPBOX_NOT_FOUND:
            showMessageDialog(91);
            break;
        case ERROR_DROPBOX_TOO_MANY_REQUESTS:
            showMessageDialog(92);
            break;
        case ERROR_DROPBOX_OVER_QUOTA:
            showMessageDialog(93);
            break;
        case ERROR_DROPBOX_OVER_STORAGE:
            showMessageDialog(94);
            break;
        default:
            showMessageDialog(95);
            break;
        }
    }

    /** グーグルドライブ用エラーダイアログ表示*/
    final void showGoogleDriveErrorDialog(int code) {
        switch (code) {
        case 400:
            showMessageDialog(96);
            break;
        case 401:
            // A 401 first commits a preference flag set to true, synchronously, and only then
            // shows dialog 97, which asks the user to sign in again.
            PreferenceUtil.getDefaultPreferences(this)
                    .edit()
                    .putBoolean("pref_invalidate_auth_request",
                            true)
                    .commit();
            showMessageDialog(97);
            break;
        case 404:
            showMessageDialog(98);
            break;
        case 503:
            showMessageDialog(99);
            break;
        default:
            showMessageDialog(100);
            break;
        }
    }

    /** データセーブボックスのエラーコードに応じた処理*/
    private void handleDataSaveBoxError(String errorCode) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric code. Codes are
        // grouped: -4030 shows 68; -403 and -4000 to -4003 drop the save-box flag and show 66;
        // -401 and -900 to -902 show 65; -16 to -18 show 5. Every other code, including -1, -2,
        // -5, -14 and -500 to -503, shows 69.
        switch (Integer.parseInt(errorCode)) {
        case -4030:
            showMessageDialog(68);
            break;
        case -4003:
        case -4002:
        case -4001:
        case -4000:
        case -403:
            // If the removal cannot be committed, PreferenceCommitException is thrown and no
            // dialog is shown.
            if (!PreferenceUtil.getDefaultPreferences(getApplicationContext()).edit().remove("pref_is_data_save_box_on")
                    .commit()) {
                throw new PreferenceCommitException();
            }
            showMessageDialog(66);
            break;
        case -902:
        case -901:
        case -900:
        case -401:
            showMessageDialog(65);
            break;
        case -503:
        case -501:
        case -500:
        case -14:
            showMessageDialog(69);
            break;
        case -406:
            {
                // Drops the flag like the group above, then chooses how to prompt. With the simple
                // confirm setting, the confirm screen opens in mode 2 with error_code. Otherwise
                // the installed version code of the helper app decides: 101 or more gives mode 3,
                // a lower code gives mode 1 (e.g. 100), and no install gives dialog 79.
                if (!PreferenceUtil.getDefaultPreferences(getApplicationContext()).edit().remove("pref_is_data_save_box_on")
                        .commit()) {
                    throw new PreferenceCommitException();
                }
                if (PreferenceUtil.useSimpleCloudConfirm(mContext)) {
                    Intent intent = new Intent(getApplicationContext(), CsConfirmDataSaveBoxActivity.class);
                    intent.putExtra("key_mode", 2);
                    intent.putExtra("error_code", true);
                    startActivityForResult(intent, 57);
                    // This break leaves the whole switch, not just the if block, so the version
                    // check below is skipped.
                    break;
                }
                Integer versionCode = getCloudSetVersionCode(mContext);
                if (versionCode != null) {
                    // Every confirm screen is started under request 57, so its answer comes back
                    // through onActivityResult.
                    if (versionCode.intValue() >= 101) {
                        Intent intent = new Intent(getApplicationContext(), CsConfirmDataSaveBoxActivity.class);
                        intent.putExtra("key_mode", 3);
                        startActivityForResult(intent, 57);
                        break;
                    }
                    Intent intent = new Intent(getApplicationContext(), CsConfirmDataSaveBoxActivity.class);
                    intent.putExtra("key_mode", 1);
                    startActivityForResult(intent, 57);
                    break;
                }
                showMessageDialog(79);
                break;
            }
        case -18:
        case -17:
        case -16:
            showMessageDialog(5);
            break;
        case -5:
        case -2:
        case -1:
            showMessageDialog(69);
            break;
        default:
            showMessageDialog(69);
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 53 always finishes. Request 57 reads key_mode back from the confirm screen's
        // result: mode 1 opens the save box settings page, mode 3 opens a fixed service page in a
        // browser, and mode 2 or any other value only finishes. super runs after the switch for
        // every request code.
        switch (requestCode) {
        case 53:
            finish();
            break;
        case 57:
            switch (intent.getIntExtra("key_mode", -1)) {
            case 1:
                Uri uri = Uri.parse(mContext.getString(R.string.data_save_box_cloud_settings_url));
                Intent it = new Intent("android.intent.action.VIEW", uri);
                startActivity(it);
                finish();
                finish();
                break;
            case 2:
                finish();
                finish();
                break;
            case 3:
                uri = Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox");
                it = new Intent("android.intent.action.VIEW", uri);
                startActivity(it);
                finish();
                finish();
                break;
            default:
                finish();
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state goes into a nested bundle under a key prefixed with the class name, so it
        // cannot clash with keys the base classes write. The scanner must be Parcelable, and both
        // selection types must be Serializable.
        Bundle myBundle = new Bundle();

        myBundle.putParcelable("mScanner", mScanner);
        myBundle.putSerializable("mSelectedLocalFileInfo", mSelectedLocalFileInfo);
        myBundle.putSerializable("mSelectedOnlineFileInfo", mSelectedOnlineFileInfo);
        myBundle.putInt("mStorageType", mStorageType);

        outState.putBundle(getClass().getName() + ".myState", myBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // With no nested bundle, the fields keep the values onCreate set; otherwise the saved
        // storage type replaces the one read from the intent.
        Bundle myBundle = savedInstanceState.getBundle(getClass().getName() + ".myState");
        if (myBundle != null) {
            mScanner = (LocalBackupFileScanner) myBundle.getParcelable("mScanner");
            mSelectedLocalFileInfo = (LocalBackupFileInfo) myBundle
                    .getSerializable("mSelectedLocalFileInfo");
            mSelectedOnlineFileInfo = (OnlineBackupFileInfo) myBundle
                    .getSerializable("mSelectedOnlineFileInfo");
            mStorageType = myBundle.getInt("mStorageType");
        }
    }
    
    /** cloudsetのバージョンコードの取得メソッドです 
     * @param context
     * @return バージョンコード null:未インストール
     */
    private Integer getCloudSetVersionCode(Context context) {
        // Returns the installed version code of the package named here, or null when the package
        // manager cannot find it; handleDataSaveBoxError compares the result with 101.
        final String CLOUDSET_PACKAGE_NAME = "com.ixvano.android.cloudset";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(CLOUDSET_PACKAGE_NAME, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    

    /** A local backup in the list: its history uid, name, files and time. */
    static final class LocalBackupFileInfo implements java.io.Serializable {
        /**
         * Stays null until the history entry or a scan supplies a uid; ScanFolderTask leaves rows
         * without one out of the list.
         */
        String uid;
        String name;
        File appFile;
        File mediaFile;
        long lastModified;

        @Override
        public String toString() {
            // ArrayAdapter shows this text in each row: the name, then the modification time on a
            // second line.
            return name + "\n" + BackupUtils.formatDate(lastModified, "yyyy/MM/dd HH:mm");
        }
    }

    /** A backup on the cloud: its files there and the device that made it. */
    static final class OnlineBackupFileInfo implements java.io.Serializable {
        RemoteFile remoteFile;
        byte[] thumbnail;
        String deviceId;
        /** What the download needs; not saved with the screen's state. */
        transient RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo;

        @Override
        public String toString() {
            // Same two-line row text as a local backup, with the time taken from the cloud
            // record's productionDate.
            return remoteFile.getName() + "\n" + BackupUtils.formatDate(remoteFile.productionDate, "yyyy/MM/dd HH:mm");
        }
    }

    /** The phone that made a cloud backup: this phone's model, or "Not available" for another's. */
    static String getDeviceName(Context context, String deviceId) {
        // A null deviceId, or one that differs from this phone's id, gives the label string
        // instead of Build.MODEL.
        return deviceId != null && deviceId.equals(CloudServiceUtil.getDeviceId(context))
                ? Build.MODEL : context.getString(R.string.label_no_get);
    }

    /**
     * A cloud backup's archives brought to the phone where its copy is not there (a copy that is
     * there is kept), behind a wait dialog; the file list and the restore menu each go on from there.
     */
    abstract static class CloudBackupDownloader extends RestoreMenuUtil.CloudFileDownloader {
        private final CustomBaseActivity activity;
        private JSDialogFragment progress;

        CloudBackupDownloader(CustomBaseActivity activity, RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo) {
            super(activity.getApplicationContext(), fileInfo);
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not dismissible, so the user waits until onPostExecute removes it.
            progress = new DialogBuilder().setIndeterminate(true).setMessage(R.string.message_wait)
                    .setDismissible(false).build();
            progress.show(activity.getSupportFragmentManager(), "CsRsFileLiDgActivity", true);
        }

        @Override
        protected void onPostExecute(Pair<Integer, ZipFilePair> result) {
            // getShownDialog returns null when nothing is on screen, and dismissal is skipped in
            // that case.
            if (progress.getShownDialog() != null) {
                progress.onDismiss(progress.getShownDialog());
            }
            // A finishing activity gets no callback, so no follow-up scan or dialog starts on a
            // screen that is closing. result.first of 1 passes the files on; any other value
            // passes null, e.g. (0, files) gives null.
            if (!activity.isFinishing()) {
                onDownloaded(result.first == 1 ? result.second : null);
            }
        }

        /** The backup's files on the phone, or null when the download failed (dialog 31 tells it). */
        abstract void onDownloaded(ZipFilePair files);
    }

    /** The cloud's record of a backup: its name, the app-data file's name and its id. */
    static final class RemoteFile implements java.io.Serializable {
        private final String name;
        private final String extraName;
        private final String id;
        final long productionDate;

        /**
         * extraName and id may be null: ScanAllFilesTask passes null when the cloud record has no
         * app-data file or no media file.
         */
        RemoteFile(String name, String extraName, String id, long productionDate) {
            this.name = name;
            this.extraName = extraName;
            this.id = id;
            this.productionDate = productionDate;
        }

        String getName() {
            return name;
        }

        String getExtraName() {
            return extraName;
        }

        String getId() {
            return id;
        }
    }

    /** The local backups (the history's and those the scanner finds), entered into the history. */
    static final class LocalFilesLoader extends RestoreMenuUtil.LocalStorageLoader {
        LocalFilesLoader(CsRestoreFileListDialogActivity activity) {
            // mIsScanAll is read once, here, so a refresh takes effect through the new
            // ScanFolderTask and loader that loadFileList builds.
            super(activity.getApplicationContext(), BackupDbOpenHelper.getDatabase(false), activity.mIsScanAll);
        }

        ArrayList<LocalStorageFileInfo> load() {
            return loadLocalStorageFiles();
        }
    }

    /**
     * Lists the local backups; one the history does not know yet is scanned in (its password asked).
     * Given a backup (a cloud one brought to the phone), scans only that one and selects it.
     */
    static final class ScanFolderTask extends AsyncTask<LocalBackupFileInfo, Void, ArrayList<LocalBackupFileInfo>> {
        private final CsRestoreFileListDialogActivity activity;
        private LocalBackupFileInfo picked;

        ScanFolderTask(CsRestoreFileListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<LocalBackupFileInfo> doInBackground(LocalBackupFileInfo... params) {
            ArrayList<LocalBackupFileInfo> items = new ArrayList<LocalBackupFileInfo>();
            // A new scanner for each run, stored on the activity so that onPause can cancel it and
            // onSaveInstanceState can save it.
            activity.mScanner = new LocalBackupFileScanner(activity);
            // A non-null argument means one downloaded backup: it is scanned and an empty list is
            // returned, and onPostExecute then selects it instead of showing a list.
            picked = params[0];
            if (picked != null) {
                scan(picked);
                return items;
            }
            for (LocalStorageFileInfo found : new LocalFilesLoader(activity).load()) {
                // Cancellation is checked between items; the items collected so far are still
                // returned.
                if (isCancelled()) {
                    break;
                }
                LocalBackupFileInfo item = new LocalBackupFileInfo();
                item.name = found.getZipFile().getName();
                item.appFile = found.getZipFile().getAppDataFile();
                item.mediaFile = found.getZipFile().getMediaFile();
                item.lastModified = found.getLastModified();
                // A backup that is already in the history takes its uid from that entry without a
                // scan; an unknown one is scanned now.
                if (found.getHistory() != null) {
                    item.uid = found.getHistory().uid;
                } else {
                    scan(item);
                }
                // Only items with a uid are listed, so a file whose scan adds nothing is left out;
                // e.g. three files with one failed scan give two rows.
                if (item.uid != null) {
                    items.add(item);
                }
            }
            return items;
        }

        /** The item's backup entered into the history (its password asked); its uid set where it is one. */
        private void scan(LocalBackupFileInfo item) {
            // The app-data archive is scanned when it is present, otherwise the media archive.
            File file = item.appFile != null ? item.appFile : item.mediaFile;
            // A positive return together with non-null metadata gives the uid; anything else
            // leaves the uid null.
            if (activity.mScanner.scan(activity, file, activity.mDatabaseHelper.getWritableDatabase(), 1) > 0
                    && activity.mScanner.metadata != null) {
                item.uid = activity.mScanner.metadata.getUid();
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<LocalBackupFileInfo> items) {
            // The views of a finishing activity are left alone.
            if (activity.isFinishing()) {
                return;
            }
            if (picked != null) {
                // With no uid nothing more happens and the list stays as it was. With one,
                // performClick runs SelectListener while the cloud pick is still held, so the
                // result also carries the device id and name.
                if (picked.uid != null) {
                    activity.mSelectedLocalFileInfo = picked;
                    activity.mBtnDecision.performClick();
                }
                return;
            }
            activity.mLstView.setAdapter(new ArrayAdapter<LocalBackupFileInfo>(activity,
                    android.R.layout.simple_list_item_single_choice, items));
            activity.mLstView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            activity.mLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener captures this run's list, so positions map onto the items that
                    // were just shown.
                    activity.mSelectedLocalFileInfo = items.get(position);
                    activity.mSelectedOnlineFileInfo = null;
                    activity.mBtnDecision.setEnabled(true);
                }
            });
            // The adapter is set even when the list is empty, so dialog 70 appears over an empty
            // list.
            if (items.isEmpty()) {
                activity.showMessageDialog(70);
            }
        }
    }

    /** The cloud-side loader of the backups kept in the cloud. */
    static final class FilesListLoadTask extends RestoreMenuUtil.OnlineStorageLoader {
        FilesListLoadTask(CsRestoreFileListDialogActivity activity) {
            super(activity.getApplicationContext(), BackupDbOpenHelper.getDatabase(false));
        }

        Pair<Integer, ArrayList<OnlineStorageFileInfo>> load() {
            return loadOnlineStorageFiles();
        }
    }

    /** Lists the backups kept in the cloud (storage type 14). */
    static final class ScanAllFilesTask extends AsyncTask<Void, Void, ArrayList<OnlineBackupFileInfo>> {
        private final CsRestoreFileListDialogActivity activity;

        ScanAllFilesTask(CsRestoreFileListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<OnlineBackupFileInfo> doInBackground(Void... params) {
            // A first value of 1 marks success; any other value returns null, which onPostExecute
            // reports with dialog 70 just like an empty list.
            Pair<Integer, ArrayList<OnlineStorageFileInfo>> found = new FilesListLoadTask(activity).load();
            if (found.first != 1) {
                return null;
            }
            ArrayList<OnlineBackupFileInfo> items = new ArrayList<OnlineBackupFileInfo>();
            for (OnlineStorageFileInfo info : found.second) {
                RestoreMenuUtil.MultiCloudRestoreFileInfo file = info.getFileInfo();
                OnlineBackupFileInfo item = new OnlineBackupFileInfo();
                // The media file's numeric id becomes the string id, e.g. 42 becomes "42". A
                // missing app-data or media file leaves extraName or id null.
                item.remoteFile = new RemoteFile(file.getName(),
                        file.getAppDataFile() == null ? null : file.getAppDataFile().fileName,
                        file.getMediaFile() == null ? null : String.valueOf(file.getMediaFile().id),
                        file.getProductionDate());
                item.deviceId = file.getDeviceId();
                // Kept only in memory; SelectListener hands it to the downloader.
                item.fileInfo = file;
                items.add(item);
            }
            return items;
        }

        @Override
        protected void onPostExecute(final ArrayList<OnlineBackupFileInfo> items) {
            if (activity.isFinishing()) {
                return;
            }
            // A failed load and an empty result both show dialog 70 and leave the list view
            // without a new adapter.
            if (items == null || items.isEmpty()) {
                activity.showMessageDialog(70);
                return;
            }
            activity.mLstView.setAdapter(new ArrayAdapter<OnlineBackupFileInfo>(activity,
                    android.R.layout.simple_list_item_single_choice, items));
            activity.mLstView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            activity.mLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a cloud row clears any local pick, so SelectListener takes the
                    // download path.
                    activity.mSelectedOnlineFileInfo = items.get(position);
                    activity.mSelectedLocalFileInfo = null;
                    activity.mBtnDecision.setEnabled(true);
                }
            });
        }
    }

    /** The list loaded again: every folder, or every file in the cloud. */
    static final class RefreshAllListener implements View.OnClickListener {
        private final CsRestoreFileListDialogActivity activity;

        RefreshAllListener(CsRestoreFileListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Stays true for every later local scan on this screen.
            activity.mIsScanAll = true;
            // Disabled until a row of the new list is chosen.
            activity.mBtnDecision.setEnabled(false);
            // a scan that has ended keeps its field, so that a return to the list does not scan again
            activity.scanFolderTask = null;
            activity.scanAllFilesTask = null;
            activity.loadFileList();
        }
    }

    /** The chosen backup goes back to the restore menu. */
    static final class SelectListener implements View.OnClickListener {
        private final CsRestoreFileListDialogActivity activity;

        SelectListener(CsRestoreFileListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // There are three cases. A cloud pick alone is downloaded, scanned, and comes back
            // through this method. A local pick gives an OK result. Neither gives a canceled
            // result with EXTRA_FILE_SELECT_ERROR.
            if (activity.mSelectedLocalFileInfo == null && activity.mSelectedOnlineFileInfo != null) {
                // a cloud backup is brought to the phone, then scanned and returned as a local one
                activity.mIsDownloading = true;
                new CloudBackupDownloader(activity, activity.mSelectedOnlineFileInfo.fileInfo) {
                    @Override
                    void onDownloaded(ZipFilePair files) {
                        activity.mIsDownloading = false;
                        // Dialog 31 reports the failed download; the cloud pick stays held, so
                        // pressing the button again retries.
                        if (files == null) {
                            activity.showMessageDialog(31);
                            return;
                        }
                        LocalBackupFileInfo item = new LocalBackupFileInfo();
                        item.name = files.getName();
                        item.appFile = files.getAppDataFile();
                        item.mediaFile = files.getMediaFile();
                        // The downloaded files are scanned as a single item; that task clicks this
                        // button again once the scan yields a uid.
                        new ScanFolderTask(activity).execute(item);
                    }
                }.execute();
                return;
            }
            Intent data = new Intent();
            if (activity.mSelectedLocalFileInfo != null) {
                // The uid and both archive files go back as extras; the files travel as
                // Serializable values, and either one may be null.
                data.putExtra("uid", activity.mSelectedLocalFileInfo.uid);
                data.putExtra("backup_app_data_file", activity.mSelectedLocalFileInfo.appFile);
                data.putExtra("backup_media_file", activity.mSelectedLocalFileInfo.mediaFile);
                // The cloud pick is still held only when the local pick came from a download,
                // since a local row click clears it; so the device extras are added only for cloud
                // backups.
                if (activity.mSelectedOnlineFileInfo != null) {
                    data.putExtra("CsRestoreFileListDialogActivity.extra.DEVICE_ID", activity.mSelectedOnlineFileInfo.deviceId);
                    data.putExtra("CsRestoreFileListDialogActivity.extra.DEVICE_NAME",
                            getDeviceName(activity, activity.mSelectedOnlineFileInfo.deviceId));
                }
            } else {
                data.putExtra(EXTRA_FILE_SELECT_ERROR, true);
                activity.setResult(RESULT_CANCELED, data);
                activity.finish();
                return;
            }
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }
    }

    static final class CancelListener implements View.OnClickListener {
        private final CsRestoreFileListDialogActivity activity;

        CancelListener(CsRestoreFileListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // No data intent is set, so EXTRA_FILE_SELECT_ERROR is absent on a plain cancel.
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }

    /** The OK button is usable while a password is entered. */
    static final class PasswordTextWatcher extends CsRestoreMenuActivity.PasswordTextWatcher {
        PasswordTextWatcher(CsRestoreFileListDialogActivity activity, Button ok) {
            super(null, ok);
        }
    }

    /** The password goes to the scan that waits for it. */
    static final class PasswordConfirmListener implements View.OnClickListener {
        private final CsRestoreFileListDialogActivity activity;
        private final EditText password;

        PasswordConfirmListener(CsRestoreFileListDialogActivity activity, EditText password) {
            this.activity = activity;
            this.password = password;
        }

        @Override
        public void onClick(View v) {
            // The text is read before the dialog is dismissed. The password is also stored on
            // BackupApplication before submit hands it to the held info.
            String entered = password.getText().toString();
            activity.mPasswordConfirmDialog.onDismiss(activity.mPasswordConfirmDialog.getShownDialog());
            BackupApplication.archivePassword = entered;
            activity.mSelectedBackupFileInfo.submit(entered);
        }
    }

    static final class PasswordCancelListener implements View.OnClickListener {
        private final CsRestoreFileListDialogActivity activity;

        PasswordCancelListener(CsRestoreFileListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.mPasswordConfirmDialog.onDismiss(activity.mPasswordConfirmDialog.getShownDialog());
            // The held info is told through cancel, instead of submit, that no password was
            // entered.
            activity.mSelectedBackupFileInfo.cancel();
        }
    }

    /** A dialog's button that closes the screen. */
    static class StorageNotFoundListener implements BaseActivity.OnDialogButtonClickListener {
        /**
         * Every subclass below except SettingsAssistListener keeps this click that only closes the
         * screen.
         */
        final CsRestoreFileListDialogActivity activity;

        StorageNotFoundListener(CsRestoreFileListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            activity.finish();
        }
    }

    static final class MismatchDialogListener extends StorageNotFoundListener {
        MismatchDialogListener(CsRestoreFileListDialogActivity activity) {
            super(activity);
        }
    }

    static final class WorkFolderErrorListener extends StorageNotFoundListener {
        WorkFolderErrorListener(CsRestoreFileListDialogActivity activity) {
            super(activity);
        }
    }

    static final class ConnectionTimeoutListener extends StorageNotFoundListener {
        ConnectionTimeoutListener(CsRestoreFileListDialogActivity activity) {
            super(activity);
        }
    }

    /** The data save box's settings page in the browser. */
    static final class SettingsAssistListener extends StorageNotFoundListener {
        SettingsAssistListener(CsRestoreFileListDialogActivity activity) {
            super(activity);
        }

        @Override
        public void onClick() {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.data_save_box_cloud_settings_url))));
            } catch (ActivityNotFoundException e) {
                // A missing browser is only logged, and the screen closes either way.
                Log.w("CsRsFileLiDgActivity", e);
            }
            activity.finish();
        }
    }
}
