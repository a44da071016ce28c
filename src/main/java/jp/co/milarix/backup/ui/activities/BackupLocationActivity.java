/*
 * Lists the backup destinations the user can pick and returns the chosen storage type to the
 * caller. onCreate builds StorageEntry items through buildStorageItems and listAccountNames and
 * shows them with StorageTypeAdapter. A radio click or selectItem marks one entry as selected, and
 * confirmSelection reads it. The SD card type finishes at once. Any other type goes to
 * startAuthFor, which either shows a dialog or starts an auth activity. Every auth activity is
 * started with REQUEST_AUTH_DROPBOX, so a RESULT_OK from any of them runs DboxCheckTask, which
 * refreshes cloud metadata and finishes with selectedStorageType in "extra_storage_type_detail".
 */
package jp.co.milarix.backup.ui.activities;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.databinding.BackupLocationBinding;
import jp.co.milarix.backup.databinding.ItemBackupLocationBinding;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.model2.StorageEntry;
import jp.co.milarix.backup.util.CloudBackupUtil;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.ExternalServiceCache;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.BrowserUtils;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.SyncAccountHelper;

/**
 * バックアップ先選択画面。
 *
 */
public class BackupLocationActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
    /**
     * Request code for every auth activity started here, whatever its storage type. Only RESULT_OK
     * under this code starts DboxCheckTask. Any other result leaves the list open so another
     * choice can be made.
     */
    private static final int REQUEST_AUTH_DROPBOX = 5;

    /**
     * Request code for the web page opened from the DIALOG_ID_ERROR_NOT_ENOUGH_INTERNAL_ROM
     * dialog. When that page returns, DataSaveBoxAuthActivity is started whatever the result code.
     */
    private static final int REQUEST_NAVIGATE_AUTH = 6;

    /**
     * Request code for the page opened from the DIALOG_ID_DATA_SAVE_BOX_NOT_INSTALLED_2 dialog. On
     * return it is handled the same way as REQUEST_NAVIGATE_AUTH.
     */
    private static final int REQUEST_AUTH_DATABOX = 7;

    /** ネットワーク未接続「ダイアログID」 */
    private static final int DIALOG_ID_ACCOUNT_REQUEST_NETWORK = 5;

    /** データ保管BOXの設定案内「ダイアログID」 */
    private static final int DIALOG_ID_ERROR_NOT_ENOUGH_INTERNAL_ROM = 49;

    /** ブラウザ無し「ダイアログID」 */
    private static final int DIALOG_ID_ERROR_NO_BROWSER_ACTIVITY = 50;

    /**
     * Shown when the priority table already holds a "com.databox" row. Its OK button leads to no
     * further action.
     */
    private static final int DIALOG_ID_ERROR_2019_CROUD_END = 67;

    /**
     * Shown for STORAGE_TYPE_DBOX_DOCOMO while on Wi-Fi. The dialog has only a negative button and
     * onNegativeResult ignores it, so the user stays on this list.
     */
    private static final int DIALOG_ID_WIFI_CONNECTED = 121;

    /**
     * Shown when the reported version code is 101 or more. OK opens a fixed web page under
     * REQUEST_AUTH_DATABOX.
     */
    private static final int DIALOG_ID_DATA_SAVE_BOX_NOT_INSTALLED_2 = 122;

    /**
     * These type codes are stored in each StorageEntry and returned in
     * "extra_storage_type_detail". Only STORAGE_TYPE_SDCARD skips authentication.
     */
    private static final int STORAGE_TYPE_SDCARD = 1;

    private static final int STORAGE_TYPE_DROPBOX = 4;

    private static final int STORAGE_TYPE_SUGARSYNC = 5;

    private static final int STORAGE_TYPE_GOOGLE = 7;

    private static final int STORAGE_TYPE_DBOX_DOCOMO = 10;

    /**
     * Type from the last confirmSelection. It is saved in onSaveInstanceState, so
     * DboxCheckTask.deliverResult can still return it after the activity is recreated while an
     * auth screen was on top.
     */
    private int selectedStorageType;

    /**
     * isDataboxInstalled and DboxCheckTask both read the cloud storage priority table through this
     * holder.
     */
    private final InternalBackupDatabase databaseHolder = BackupDbOpenHelper.getDatabase(false);

    private BackupLocationBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The starting intent must carry extras, because both flags are read from this bundle
        // without a null check.
        Bundle extras = getIntent().getExtras();

        final boolean restoreTheme = extras
                .getBoolean("extra_is_restore_theme");
        // The theme is chosen before super.onCreate and setContentView so the window and inflated
        // layout use it.
        if (restoreTheme) {
            setTheme(R.style.JSBackupRestoreTheme);
        } else {
            setTheme(R.style.JSBackupBackupTheme);
        }

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            selectedStorageType = savedInstanceState.getInt("selectedStorageType");
        }

        // When true, buildStorageItems leaves out the STORAGE_TYPE_SDCARD entry, so only cloud
        // types are offered.
        final boolean isOnlyCloud = extras.getBoolean("extra_is_only_cloud");

        // インフレートするビューの指定
        binding = DataBindingUtil.setContentView(this, R.layout.backup_location_activity);

        // The restore flag is kept in the binding as "checked". startAuthFor reads it back with
        // binding.isChecked() and passes it as each auth activity's EXTRA_FROM_RESTORE extra.
        binding.setChecked(restoreTheme);
        binding.setActivity(this);

        // ツールバーの設定
        setupToolbar(R.string.title_backup_location, true);

        final List<StorageEntry> storageItems = buildStorageItems(isOnlyCloud);
        // The adapter's onlyCloud parameter receives restoreTheme, not isOnlyCloud.
        final StorageTypeAdapter adapter = new StorageTypeAdapter(this, storageItems, restoreTheme);

        binding.listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both web-page request codes continue to DataSaveBoxAuthActivity under
        // REQUEST_AUTH_DROPBOX, so that flow ends in the same DboxCheckTask path as the other auth
        // screens.
        switch (requestCode) {
            case REQUEST_NAVIGATE_AUTH:
                startActivityForResult(new Intent(context, DataSaveBoxAuthActivity.class), REQUEST_AUTH_DROPBOX);
                break;
            case REQUEST_AUTH_DATABOX:
                startActivityForResult(new Intent(context, DataSaveBoxAuthActivity.class), REQUEST_AUTH_DROPBOX);
                break;
            case REQUEST_AUTH_DROPBOX:
                if (resultCode == RESULT_OK) {
                    new DboxCheckTask(context).execute();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 選択ボタン押下時のイベントハンドラー。
     *
     * @param position 選択された位置
     */
    public void selectItem(int position) {
        // Marks only the entry at position as selected and clears all others. An out-of-range
        // position clears every entry, and confirmSelection then does nothing.
        final StorageTypeAdapter adapter = (StorageTypeAdapter) binding.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final StorageEntry item = adapter.getItem(i);
            if (position == i) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
    }

    /**
     * 選択確定ボタン押下時のイベントハンドラ。
     *
     */
    public void confirmSelection() {
        final StorageTypeAdapter adapter = (StorageTypeAdapter) binding.listView.getAdapter();

        // Acts on the first selected entry only and returns. With nothing selected the loop ends
        // without any effect.
        for (int i = 0; i < adapter.getCount(); i++) {
            final StorageEntry item = adapter.getItem(i);
            if (!item.isSelected()) continue;

            selectedStorageType = item.getStorageType();

            // Cloud types do not finish here. The result is sent later by DboxCheckTask after a
            // successful auth.
            if (selectedStorageType != STORAGE_TYPE_SDCARD) {
                startAuthFor(selectedStorageType);
            } else {
                // SDカードの場合は無条件でOKと見なす
                Intent result = new Intent();
                result.putExtra("extra_storage_type_detail", selectedStorageType);
                setResult(RESULT_OK, result);
                finish();
            }
            return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedStorageType", selectedStorageType);
    }

    /**
     * バックアップ先の候補を作成する。
     */
    private List<StorageEntry> buildStorageItems(boolean isOnlyCloud) {
        // Entries are added in a fixed order: STORAGE_TYPE_GOOGLE, STORAGE_TYPE_DROPBOX,
        // optionally STORAGE_TYPE_DBOX_DOCOMO, STORAGE_TYPE_SUGARSYNC, then optionally
        // STORAGE_TYPE_SDCARD. For example, a cloud-only call made after the cutoff yields three
        // entries.
        final List<StorageEntry> entries = new ArrayList<>();
        // Only this entry is built with true as its third StorageEntry argument.
        entries.add(new StorageEntry(STORAGE_TYPE_GOOGLE,
                getString(R.string.label_storage_google), true,
                listAccountNames(STORAGE_TYPE_GOOGLE)));
        entries.add(new StorageEntry(STORAGE_TYPE_DROPBOX,
                getString(R.string.label_storage_type_dropbox), false,
                listAccountNames(STORAGE_TYPE_DROPBOX)));
        // 期限までは選択肢に含める
        if (System.currentTimeMillis() < BackupConstants.cutoffMillis2019Apr) {
            entries.add(new StorageEntry(STORAGE_TYPE_DBOX_DOCOMO,
                    getString(R.string.label_dbox_docomo), false,
                    listAccountNames(STORAGE_TYPE_DBOX_DOCOMO)));
        }
        entries.add(new StorageEntry(STORAGE_TYPE_SUGARSYNC,
                getString(R.string.label_storage_type_sugarsync), false,
                listAccountNames(STORAGE_TYPE_SUGARSYNC)));
        if (!isOnlyCloud) {
            entries.add(new StorageEntry(STORAGE_TYPE_SDCARD,
                    getString(R.string.label_sd_card), false,
                    listAccountNames(STORAGE_TYPE_SDCARD)));
        }
        return entries;
    }

    private void startAuthFor(final int type) {
        switch (type) {
        case STORAGE_TYPE_SUGARSYNC:
            // Each cloud type checks for a network first. Without one,
            // DIALOG_ID_ACCOUNT_REQUEST_NETWORK is shown and no activity starts.
            if (!ContextUtils.isNetworkConnected(context)) {
                showMessage(DIALOG_ID_ACCOUNT_REQUEST_NETWORK);
            } else {
                Intent intent = new Intent(context, SugarSyncAuthActivity.class);
                intent.putExtra("jp.co.milarix.backup.ui.activities.SugarSyncAuthActivity.EXTRA_FROM_RESTORE",
                        binding.isChecked());
                startActivityForResult(intent, REQUEST_AUTH_DROPBOX);
            }
            break;
        case STORAGE_TYPE_DROPBOX:
            if (!ContextUtils.isNetworkConnected(context)) {
                showMessage(DIALOG_ID_ACCOUNT_REQUEST_NETWORK);
            } else {
                Intent intent = new Intent(context, DropboxAuthActivity.class);
                intent.putExtra("jp.co.milarix.backup.ui.activities.DropboxAuthActivity.EXTRA_FROM_RESTORE",
                        binding.isChecked());
                startActivityForResult(intent, REQUEST_AUTH_DROPBOX);
            }
            break;
        // Checks run in order, and the first failing check picks the dialog: network, then
        // browser, then an existing "com.databox" row, then Wi-Fi, then the version code. No
        // branch here starts an auth activity directly.
        case STORAGE_TYPE_DBOX_DOCOMO:
            if (!ContextUtils.isNetworkConnected(context)) {
                showMessage(DIALOG_ID_ACCOUNT_REQUEST_NETWORK);
            } else if (!BrowserUtils.hasWebBrowser(context)) {
                showMessage(DIALOG_ID_ERROR_NO_BROWSER_ACTIVITY);
            } else if (isDataboxInstalled()) {
                showMessage(DIALOG_ID_ERROR_2019_CROUD_END);
            } else {
                if (ContextUtils.isWifiConnected(context)) {
                    showMessage(DIALOG_ID_WIFI_CONNECTED);
                } else {
                    // A null version code and a version code of 100 or less both show
                    // DIALOG_ID_ERROR_NOT_ENOUGH_INTERNAL_ROM. For example, 100 shows that dialog
                    // while 101 shows DIALOG_ID_DATA_SAVE_BOX_NOT_INSTALLED_2.
                    Integer versionCode = ContextUtils.getCloudSetVersionCode(context);
                    if (versionCode == null) {
                        // バージョンコードが取得出来なかった場合は設定案内を表示する
                        showMessage(DIALOG_ID_ERROR_NOT_ENOUGH_INTERNAL_ROM);
                    } else if (versionCode >= 101) {
                        // アプリのダウンロード案内を表示する
                        showMessage(DIALOG_ID_DATA_SAVE_BOX_NOT_INSTALLED_2);
                    } else {
                        showMessage(DIALOG_ID_ERROR_NOT_ENOUGH_INTERNAL_ROM);
                    }
                }
            }
            break;
        case STORAGE_TYPE_GOOGLE:
            if (!ContextUtils.isNetworkConnected(context)) {
                showMessage(DIALOG_ID_ACCOUNT_REQUEST_NETWORK);
            } else {
                Intent intent = new Intent(context, GoogleAuthActivity.class);
                intent.putExtra("jp.co.milarix.backup.ui.activities.GoogleAuthActivity.EXTRA_FROM_RESTORE",
                        binding.isChecked());
                startActivityForResult(intent, REQUEST_AUTH_DROPBOX);
            }
            break;
        default:
            break;
        }
    }

    /**
     * ストレージへの接続先アカウントのリストを取得する。
     */
    private List<String> listAccountNames(int storageType) {
        // Only STORAGE_TYPE_GOOGLE lists accounts, taking each account name from
        // SyncAccountHelper. Every other type gets Collections.emptyList(), which cannot be
        // modified.
        switch (storageType) {
        case STORAGE_TYPE_GOOGLE:
            final List<String> accountNames = new ArrayList<>();
            final SyncAccountHelper syncAccountHelper = new SyncAccountHelper(context);
            final Account[] googleAccounts = syncAccountHelper.getGoogleAccounts();
            for (Account account : googleAccounts) {
                accountNames.add(account.name);
            }
            return accountNames;
        default:
            return Collections.emptyList();
        }
    }

    @Override
    protected BaseDialogActivity2.DialogParams createDialogParams(final int id, Bundle args) {
        // Every dialog built here is non-cancelable, so it closes only through its buttons. Ids
        // not handled here, such as DIALOG_ID_ACCOUNT_REQUEST_NETWORK, fall through to the base
        // class.
        DialogParams params;
        switch (id) {
            case DIALOG_ID_ERROR_NOT_ENOUGH_INTERNAL_ROM:
                params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_confirm);
                params.setMessageResId(R.string.message_data_save_box_settings_assist);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            case DIALOG_ID_ERROR_NO_BROWSER_ACTIVITY: {
                params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_not_enabled_any_browsers);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case DIALOG_ID_ERROR_2019_CROUD_END: {
                params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_datastoragebox_add_failed);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case DIALOG_ID_WIFI_CONNECTED:
                params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_confirm);
                params.setMessageResId(R.string.message_not_cloud_settings);
                params.setNegativeButtonResId(R.string.word_back);
                return params;
            case DIALOG_ID_DATA_SAVE_BOX_NOT_INSTALLED_2:
                params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_confirm);
                params.setMessageResId(R.string.message_data_save_box_app_download_guide);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            default:
                return super.createDialogParams(id, args);
        }
    }

    @Override
    public void onPositiveResult(final int id) {
        // Only the two guidance dialogs start anything. Each opens a web page for a result, and
        // onActivityResult then moves on to DataSaveBoxAuthActivity.
        switch (id) {
            case DIALOG_ID_ERROR_NO_BROWSER_ACTIVITY: {
                break;
            }
            case DIALOG_ID_ERROR_2019_CROUD_END:
                break;
            case DIALOG_ID_ERROR_NOT_ENOUGH_INTERNAL_ROM: {
                Uri uri = Uri.parse(context.getString(R.string.data_save_box_cloud_settings_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQUEST_NAVIGATE_AUTH);
                break;
            }
            case DIALOG_ID_DATA_SAVE_BOX_NOT_INSTALLED_2: {
                Uri uri = Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQUEST_AUTH_DATABOX);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onNegativeResult(final int id) {
        // Every negative result, including unknown ids, is ignored.
        switch (id) {
            case DIALOG_ID_ACCOUNT_REQUEST_NETWORK:
            case DIALOG_ID_ERROR_2019_CROUD_END:
            case DIALOG_ID_WIFI_CONNECTED:
            default:
                break;
        }
    }

    private boolean isDataboxInstalled() {
        // Returns true as soon as any priority row has serviceType "com.databox". equals is called
        // on the literal, so a null serviceType simply does not match, and an empty table gives
        // false.
        final SQLiteDatabase db = databaseHolder.getWritableDatabase();
        List<BackupCloudStoragePriorityDto> dtos = BackupCloudStoragePriorityDao.queryOrderByPriority(db);
        for (BackupCloudStoragePriorityDto dto : dtos) {
            if ("com.databox".equals(dto.serviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs after a successful auth: it shows a wait dialog, refreshes auth preferences and cloud
     * metadata off the main thread, then finishes the activity.
     */
    private class DboxCheckTask extends AsyncTask<Void, Void, Integer> {
        private final Context context;

        private DboxCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int checkDboxResult;
            try {
                // If the auth preferences cannot be fetched, the task returns 5 without touching
                // the database. Only the Unexpected subtype is sent to CrashReporter.
                MultiCloudUtil2.fetchAuthPreferences(context, false);
            } catch (MultiCloudUtil2.FailedToGetAuthPrefsException exception) {
                if (exception instanceof MultiCloudUtil2.FailedToGetAuthPrefsException.Unexpected) {
                    CrashReporter.recordException(exception);
                }
                return 5;
            }
            checkDboxResult = MultiCloudUtil2.getDBoxSyncStatus(context);

            final SQLiteDatabase database = databaseHolder.getWritableDatabase();

            final List<BackupCloudStoragePriorityDto> cloudBackupServices =
                    BackupCloudStoragePriorityDao.queryOrderByPriority(database);
            // Metadata work runs only when at least one cloud service row exists. Any of the
            // listed exceptions ends the task with 6.
            if (cloudBackupServices.size() > 0) {
                try {
                    int myVersionCode = CloudBackupUtil.getVersionCode(context);
                    CloudBackupUtil.uploadMetaData(context, database, ExternalServiceCache.getServiceIds(), myVersionCode);

                    // 連携済みの場合は各サービスのメタ情報を作り直す
                    for (BackupCloudStoragePriorityDto cloudBackupService : cloudBackupServices) {
                        // recreateMeta runs for each service only when the sync status is 0. For
                        // any other status the loop does nothing, but the upload above has already
                        // happened.
                        if (checkDboxResult == 0) {
                            recreateMeta(context, database, cloudBackupService.serviceId, myVersionCode);
                        }
                    }
                } catch (IOException | MultiCloudUtil2.FailedToCreateDBoxClientException | CloudIOException | CloudIllegalStatusCodeException | CloudException e) {
                    return 6;
                }
            }
            // Maps sync status 0 to 3 onto results 1 to 4; for example, status 2 returns 3. Any
            // other status throws IllegalStateException on the background thread.
            switch (checkDboxResult) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                default:
                    throw new IllegalStateException("checkDboxResult=" + checkDboxResult);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            deliverResult(result);
        }

        /**
         * The activity finishes with RESULT_OK and selectedStorageType for whatever result code it
         * receives.
         */
        protected void deliverResult(Integer result) {
            Intent intent = new Intent();
            intent.putExtra("extra_storage_type_detail",
                                      selectedStorageType);
            setResult(RESULT_OK, intent);
            finish();
        }

        private void recreateMeta(final Context context, final SQLiteDatabase database, final long id, final int myVersionCode) throws IOException, CloudException, CloudIOException, CloudIllegalStatusCodeException, MultiCloudUtil2.FailedToCreateDBoxClientException {
            // Skips services that already have metadata, and returns quietly when no CloudApi can
            // be created for the id.
            if (CloudServiceUtil.hasMetaData(context, id)) {
                Log.d("BackupLocationActivity", "no need to recreate meta");
                return;
            }
            CloudApi api = MultiCloudUtil2.createCloudApi(context, id);
            if (api == null) return;

            // Scans this service's backups into database, keyed by the id as a string, and then
            // uploads metadata again for all known service ids.
            CloudBackupUtil.scanCloudBackups(database, api, Long.toString(id));
            CloudBackupUtil.uploadMetaData(context, database, ExternalServiceCache.getServiceIds(), myVersionCode);
        }
    }

    private class StorageTypeAdapter extends ArrayAdapter<StorageEntry> {
        private final LayoutInflater inflater;

        /** 復旧の場合 */
        private final boolean onlyCloud;

        public StorageTypeAdapter(Context context, List<StorageEntry> objects, boolean onlyCloud) {
            super(context, R.layout.item_backup_location, objects);
            inflater = LayoutInflater.from(context);
            this.onlyCloud = onlyCloud;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // データバインディング（キャッシュ利用）
            ItemBackupLocationBinding itemBinding;
            // Reuses the binding attached to a recycled row instead of inflating a new one. A
            // convertView must therefore come from this adapter's own inflate call.
            if (convertView == null) {
                itemBinding = ItemBackupLocationBinding.inflate(inflater, parent, false);
            } else {
                itemBinding = (ItemBackupLocationBinding) DataBindingUtil.getBinding(convertView);
            }

            // アイテム情報をセットする
            itemBinding.setAccount(getItem(position));

            // 復旧の場合のフラグ
            itemBinding.setRestore(onlyCloud);

            // ラジオボタンの挙動を定義する
            itemBinding.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < getCount(); i++) {
                        final StorageEntry item = getItem(i);
                        if (i == position) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                    }
                }
            });

            return itemBinding.getRoot();
        }
    }
}
