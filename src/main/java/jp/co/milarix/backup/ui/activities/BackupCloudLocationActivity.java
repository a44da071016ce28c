/*
 * Shows the linked cloud storage destinations as a reorderable list and writes the chosen order
 * back when the screen closes. LoadCloudInfoTask fetches auth preferences, reads the priority
 * table, refreshes metadata and space figures on a worker thread, and then showResult installs a
 * CloudInfoAdapter and opens any status dialog. Dragging in the TouchListView reorders the
 * adapter's backing list in place, and finish() stores that list as priorities 1..n and returns it
 * to the caller. A RESULT_OK from the add or edit screen triggers a reload, and the adapter's
 * items go into the saved instance state so a recreated activity can skip the reload.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.cloudmanagement.model.ExternalService;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.databinding.BackupCloudLocationBinding;
import jp.co.milarix.backup.databinding.CloudLocationItemBinding;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.model.BackupHistoryCacheModel;
import jp.co.milarix.backup.ui.widget.TouchListView;
import jp.co.milarix.backup.util.CloudBackupUtil;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.ExternalServiceCache;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.BrowserUtils;

/**
 * Cloud保存先リスト管理
 */
public class BackupCloudLocationActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    /**
     * Set in onCreate; the adapter rows and the load task read restoreMode from it, so none of
     * them may run before onCreate assigns it.
     */
    private BackupCloudLocationBinding binding;
    /**
     * Obtained when the activity is constructed and shared by every LoadCloudInfoTask and by
     * saveCloudInfoList.
     */
    private final InternalBackupDatabase dbHelper = BackupDbOpenHelper.getDatabase(false);

    /**
     * CloudInfo毎のDETAIL
     */
    public static final class CloudInfoDetail implements Parcelable {
        /**
         * Service id from the priority table; it is the key for the space lookup, the
         * ExternalServiceCache lookup and the row written back by saveCloudInfoList.
         */
        private final long id;
        private final String serviceName;
        private final String accountName;
        /**
         * Both byte counts are 0 when no CloudSpaceInfo was returned for the service, so 0 of 0
         * can mean the figures are unknown rather than that the storage is empty.
         */
        private final long usedBytes;
        private final long totalBytes;
        /**
         * Null when the service id is not found in ExternalServiceCache.
         */
        private final String serviceAccount;

        /**
         * Instances come only from LoadCloudInfoTask and from CREATOR, so every field is fixed
         * once built.
         */
        private CloudInfoDetail(final long id,
                                final String serviceName,
                                final String accountName,
                                final long usedBytes,
                                final long totalBytes,
                                final String serviceAccount) {
            this.id = id;
            this.serviceName = serviceName;
            this.accountName = accountName;
            this.usedBytes = usedBytes;
            this.totalBytes = totalBytes;
            this.serviceAccount = serviceAccount;
        }

        public long getId() {
            return id;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getAccountName() {
            return accountName;
        }

        public long getUsedBytes() {
            return usedBytes;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public String getServiceAccount() {
            return serviceAccount;
        }

        // region Parcelable

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here is the read order of the Parcel constructor below; changing one
            // without the other shifts every field.
            dest.writeLong(id);
            dest.writeString(serviceName);
            dest.writeString(accountName);
            dest.writeLong(usedBytes);
            dest.writeLong(totalBytes);
            dest.writeString(serviceAccount);
        }

        /**
         * Needed so the list can be restored with getParcelableArrayList in onCreate and so the
         * item can travel as an intent extra to the detail screen.
         */
        public static final Parcelable.Creator<CloudInfoDetail> CREATOR
                = new Parcelable.Creator<CloudInfoDetail>() {
            public CloudInfoDetail createFromParcel(Parcel in) {
                return new CloudInfoDetail(in);
            }

            public CloudInfoDetail[] newArray(int size) {
                return new CloudInfoDetail[size];
            }
        };

        /**
         * Reads the fields in exactly the order writeToParcel wrote them.
         */
        private CloudInfoDetail(Parcel in) {
            id = in.readLong();
            serviceName = in.readString();
            accountName = in.readString();
            usedBytes = in.readLong();
            totalBytes = in.readLong();
            serviceAccount = in.readString();
        }

        // endregion
    }

    /**
     * Keeps a reference to the same list it hands to ArrayAdapter, so the remove and insert calls
     * made on a drop change this list and getItems returns the dragged order that finish and
     * onSaveInstanceState use.
     */
    private class CloudInfoAdapter extends ArrayAdapter<CloudInfoDetail> {
        private final LayoutInflater inflater;
        private final ArrayList<CloudInfoDetail> items;

        private CloudInfoAdapter(final Context context,
                                 ArrayList<CloudInfoDetail> objects) {
            super(context, R.layout.item_backup_cloud_location, objects);
            this.inflater = LayoutInflater.from(context);
            this.items = objects;
        }

        public ArrayList<CloudInfoDetail> getItems() {
            return items;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            CloudLocationItemBinding item;
            // A new row binding is inflated only when no recycled view exists; it is kept in the
            // view's tag so a recycled row reuses it instead of inflating again.
            if (convertView == null) {
                item = CloudLocationItemBinding.inflate(
                        inflater, parent, false);
                view = item.getRoot();
                view.setTag(item);
            } else {
                view = convertView;
                item = (CloudLocationItemBinding) view.getTag();
            }

            final CloudInfoDetail cloudInfo = getItem(position);
            item.setCloudInfo(cloudInfo);
            // The restore flag is read from the activity binding for each row, so all rows follow
            // the screen's current mode.
            item.setRestoreMode(binding.isRestoreMode());
            return view;
        }
    }

    /**
     * The Integer in the result is a status code: 1 is success, 2 to 4 carry the sync status into
     * a dialog, and 5 is an error whose list is null.
     */
    private class LoadCloudInfoTask extends AsyncTask<Void, Void, Pair<Integer, ArrayList<CloudInfoDetail>>> {

        private final Context context;
        private final InternalBackupDatabase dbHelper;

        private LoadCloudInfoTask(final Context context, final InternalBackupDatabase dbHelper) {
            this.context = context;
            this.dbHelper = dbHelper;
        }

        @Override
        protected void onPreExecute() {
            // This wait dialog is dismissed at the end of showResult.
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        /**
         * UI thread
         *
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Pair<Integer, ArrayList<CloudInfoDetail>> result) {
            showResult(result);
        }

        /**
         * Worker thread
         *
         * {@inheritDoc}
         */
        @Override
        protected Pair<Integer, ArrayList<CloudInfoDetail>> doInBackground(final Void... params) {
            // 認証情報取得
            try {
                // Any failure to fetch auth preferences ends the task with code 5; only the
                // Unexpected subtype is sent to CrashReporter.
                MultiCloudUtil2.fetchAuthPreferences(context, false);
            } catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
                if (e instanceof MultiCloudUtil2.FailedToGetAuthPrefsException.Unexpected) {
                    CrashReporter.recordException(e);
                }
                return new Pair<>(5, null);
            }

            // Read once before any database work: status 0 enables the per-service metadata
            // refresh in the loop, and the same value picks the result code at the end.
            final int checkDboxResult = MultiCloudUtil2.getDBoxSyncStatus(context);

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final ArrayList<CloudInfoDetail> ret = new ArrayList<>();
            // Rows come back by priority, so the list built below is already in display order.
            final List<BackupCloudStoragePriorityDto> cloudStorageList = BackupCloudStoragePriorityDao.queryOrderByPriority(db);
            if (cloudStorageList.size() > 0) {

                try {
                    int myVersionCode = CloudBackupUtil.getVersionCode(context);
                    // Metadata is uploaded once for all cached service ids before the loop,
                    // whatever the sync status.
                    CloudBackupUtil.uploadMetaData(context, db, ExternalServiceCache.getServiceIds(), myVersionCode);

                    for (final BackupCloudStoragePriorityDto external : cloudStorageList) {

                        if (checkDboxResult == 0) {
                            refreshCloudMeta(context, db, external.serviceId, myVersionCode);
                        }

                        final long id = external.serviceId;
                        final String serviceName = external.serviceType;
                        final String accountName = external.accountName;

                        // A null CloudSpaceInfo does not stop the loop; the item is still added
                        // with zero byte counts.
                        final CloudSpaceInfo cloudSpaceInfo = MultiCloudUtil2.getCloudSpaceInfo(context, id);
                        final long usedBytes = cloudSpaceInfo == null ? 0L : cloudSpaceInfo.getUsedBytes();
                        final long totalBytes = cloudSpaceInfo == null ? 0L : cloudSpaceInfo.getTotalBytes();

                        final ExternalService externalService = ExternalServiceCache.getService(id);
                        final String serviceAccount = externalService == null ? null
                                : externalService.getServiceAccount();

                        ret.add(new CloudInfoDetail(id, serviceName, accountName, usedBytes,
                                totalBytes, serviceAccount));
                    }
                } catch (IOException | MultiCloudUtil2.FailedToCreateDBoxClientException | CloudIOException | CloudIllegalStatusCodeException | CloudException e) {
                    // Any of these exceptions drops the items built so far and reports code 5, so
                    // no partial list is shown.
                    return new Pair<>(5, null);
                }

            } else {
                // With no linked cloud, every backup history cache is cleared in one transaction;
                // if a delete throws, endTransaction in the finally block runs without the success
                // mark and the deletions are rolled back.
                db.beginTransaction();
                try {
                    // 連携中のクラウドがないので全部のキャッシュを削除する
                    BackupHistoryCacheModel.deleteLastBackupTime(BackupCloudLocationActivity.this.context);
                    BackupHistoryCacheModel.deleteStandardAppData(db);
                    BackupHistoryCacheModel.deleteUserAppData(db);
                    BackupHistoryCacheModel.deleteMediaData(db);
                    BackupHistoryCacheModel.deleteAccountData(db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            // The empty-list branch also reaches this switch, so an empty list is returned with a
            // status code. For example, status 2 becomes code 3, which showResult answers with the
            // re-authentication dialog; a status outside 0 to 3 throws on the worker thread.
            final int taskResult;
            switch (checkDboxResult) {
                case 0:
                    taskResult = 1;
                    break;
                case 1:
                    taskResult = 2;
                    break;
                case 2:
                    taskResult = 3;
                    break;
                case 3:
                    taskResult = 4;
                    break;
                default:
                    throw new IllegalStateException("checkDboxResult=" + checkDboxResult);
            }
            return new Pair<>(taskResult, ret);
        }

        /**
         * メタデータが無ければクラウドから作り直す
         */
        private void refreshCloudMeta(Context context, SQLiteDatabase db, long serviceId, int version) throws IOException, MultiCloudUtil2.FailedToCreateDBoxClientException, CloudException, CloudIOException, CloudIllegalStatusCodeException {
            // Returns at once when the service already has metadata, and also returns without
            // error when no CloudApi can be created for it.
            if (CloudServiceUtil.hasMetaData(context, serviceId)) {
                Log.d("BackupCloudLocation", "no need to recreate meta");
                return;
            }

            final CloudApi cloudApi = MultiCloudUtil2.createCloudApi(context, serviceId);
            if (cloudApi == null) {
                return;
            }
            // Rescans this service's backups into the database, then uploads metadata again for
            // all cached service ids.
            CloudBackupUtil.scanCloudBackups(db, cloudApi, Long.toString(serviceId));
            CloudBackupUtil.uploadMetaData(context, db, ExternalServiceCache.getServiceIds(), version);
        }

        /**
         * Runs on the UI thread; codes 1 to 4 replace any current adapter with the freshly loaded
         * list, so a drag order not yet saved by finish is lost on reload.
         */
        protected void showResult(final Pair<Integer, ArrayList<CloudInfoDetail>> result) {
            final Integer taskResult = result.first;
            ArrayList<CloudInfoDetail> data = result.second;
            switch (taskResult) {
                case 1: { // success
                    binding.touchListView.setAdapter(new CloudInfoAdapter(
                            BackupCloudLocationActivity.this,
                            data));
                }
                break;
                case 2: { // id違い
                    binding.touchListView.setAdapter(new CloudInfoAdapter(
                            BackupCloudLocationActivity.this,
                            data));
                    // 127 is MESSAGE_DATABOX_DIFFERENT_ID, 126 below is MESSAGE_DATABOX_REAUTH and
                    // 128 is MESSAGE_DATABOX_OLD_ACCOUNT; the list is still shown behind the
                    // dialog.
                    showMessage((127));
                }
                break;
                case 3: { // 再認証
                    binding.touchListView.setAdapter(new CloudInfoAdapter(
                            BackupCloudLocationActivity.this,
                            data));
                    showMessage((126));
                }
                break;
                case 4: { // 旧データセーブボックス
                    binding.touchListView.setAdapter(new CloudInfoAdapter(
                            BackupCloudLocationActivity.this,
                            data));
                    showMessage((128));
                }
                break;
                case 5: { // error
                    // 74 is MESSAGE_ERROR, whose buttons finish the activity; no adapter is set
                    // here, so finish saves only if an earlier load had installed one.
                    showMessage(74);
                }
                break;
                default: {
                    // Throwing here skips dismissDialogFragment below.
                    throw new IllegalStateException("taskResult=" + taskResult);
                }
            }
            // Closes the wait dialog opened in onPreExecute, after any message dialog has been
            // requested.
            dismissDialogFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assumes the intent carries extras, since getExtras is used without a null check; the
        // theme has to be set before super.onCreate and setContentView to take effect.
        final Bundle data = getIntent().getExtras();
        boolean isRestore = data.getBoolean("extra_is_restore_theme", false);
        if (isRestore) {
            setTheme(R.style.JSBackupRestoreTheme);
        } else {
            setTheme(R.style.JSBackupBackupTheme);
        }

        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.backup_cloud_location_activity);

        binding.setActivity(this);
        binding.setRestoreMode(isRestore);

        setupToolbar(R.string.title_backup_location, true);

        // divider作成
        binding.touchListView.setDivider(new ColorDrawable(
                ContextCompat.getColor(context, R.color.Silver)));
        // Sets a 2-pixel divider in the Silver color between rows.
        binding.touchListView.setDividerHeight(2);

        // Moves the dragged item by removing it at from and inserting it at to, which reorders the
        // adapter's backing list without a reload.
        binding.touchListView.setDropListener(new TouchListView.DropListener() {
            @Override
            public void onDrop(int from, int to) {
                final CloudInfoAdapter adapter = (CloudInfoAdapter)binding.touchListView.getAdapter();
                final CloudInfoDetail item = adapter.getItem(from);

                adapter.remove(item);
                adapter.insert(item, to);
            }
        });

        binding.touchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CloudInfoAdapter adapter = (CloudInfoAdapter) binding.touchListView.getAdapter();
                final CloudInfoDetail item = adapter.getItem(position);

                // The whole Parcelable item is passed on, so the detail screen receives the id and
                // space figures without another lookup.
                Intent intent = new Intent(context, BackupCloudLocationDetailActivity.class);
                intent.putExtra("EXTRA_CLOUD_INFO_DETAIL", item);

                startActivityForResult(intent, REQUEST_CODE_EDIT_CLOUD);
            }
        });

        // クラウドリスト取得
        if (savedInstanceState == null) {
            // The list is loaded on first creation; after recreation the saved list is shown.
            new LoadCloudInfoTask(context, dbHelper).execute();
        } else {
            // A recreated activity reuses the saved list; a missing or empty list, which
            // onSaveInstanceState writes when no adapter existed, falls back to a fresh load.
            final ArrayList<CloudInfoDetail> savedItems =
                    savedInstanceState.getParcelableArrayList("SAVE_INSTANCE_STATE_KEY_");
            if (savedItems == null || savedItems.isEmpty()) {
                new LoadCloudInfoTask(context, dbHelper).execute();
            } else {
                binding.touchListView.setAdapter(new CloudInfoAdapter(this, savedItems));
            }
        }
    }

    /**
     * Both codes are answered by the switch in onActivityResult; any other code goes to the
     * superclass.
     */
    private static final int REQUEST_CODE_ADD_CLOUD = 5;
    private static final int REQUEST_CODE_EDIT_CLOUD = 6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add and edit results are handled the same way: only RESULT_OK reloads the list, and a
        // cancel keeps the current list and order.
        switch (requestCode) {
            case REQUEST_CODE_ADD_CLOUD:
                if (resultCode == RESULT_OK) {
                    // クラウドリストを再読み込みする
                    new LoadCloudInfoTask(context, dbHelper).execute();
                }
                break;
            case REQUEST_CODE_EDIT_CLOUD:
                if (resultCode == RESULT_OK) {
                    // クラウドリストを再読み込みする
                    new LoadCloudInfoTask(context, dbHelper).execute();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void addCloudLocation() {
        final Intent intent = new Intent(context, BackupCloudLocationAddActivity.class);
        // Passes the current mode on so the add screen can show the matching layout.
        intent.putExtra("extra_is_restore_theme", binding.isRestoreMode());
        startActivityForResult(intent, REQUEST_CODE_ADD_CLOUD);
    }

    /**
     * 画面を閉じる
     */
    public void closeActivity() {
        // Goes through the overridden finish, so the displayed order is saved and returned.
        finish();
    }

    /**
     * These ids are both the arguments to showMessage and the dialog ids given to
     * createDialogParams and the result callbacks; the literals used in showResult are the same
     * numbers.
     */
    private static final int MESSAGE_NOT_ENABLED_ANY_BROWSERS = 50;
    private static final int MESSAGE_ERROR = 74;
    private static final int MESSAGE_DATABOX_REAUTH = 126;
    private static final int MESSAGE_DATABOX_DIFFERENT_ID = 127;
    private static final int MESSAGE_DATABOX_OLD_ACCOUNT = 128;

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.milarix.backup.ui.activities.BaseDialogActivity2#createDialogParams
     * (int, android.os.Bundle)
     */
    @Override
    protected DialogParams createDialogParams(int dialogId, Bundle param) {

        // All dialogs built here cannot be cancelled, so the user has to press a button; the
        // re-authentication and different-id dialogs have two buttons, the rest one.
        switch (dialogId) {
            case MESSAGE_ERROR: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_error);
                dialogParams.setMessageResId(R.string.message_error);
                dialogParams.setPositiveButtonResId(R.string.button_ok);
                return dialogParams;
            }
            case MESSAGE_NOT_ENABLED_ANY_BROWSERS: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_error);
                dialogParams.setMessageResId(R.string.message_not_enabled_any_browsers);
                dialogParams.setPositiveButtonResId(R.string.button_ok);
                return dialogParams;
            }
            case MESSAGE_DATABOX_REAUTH: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_confirm);
                dialogParams.setMessageResId(R.string.message_datastoragebox_reauth);
                dialogParams.setPositiveButtonResId(R.string.button_reauth_how_to);
                dialogParams.setNegativeButtonResId(R.string.button_datastoragebox_not_use);
                return dialogParams;
            }
            case MESSAGE_DATABOX_DIFFERENT_ID: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_confirm);
                dialogParams.setMessageResId(R.string.message_datastoragebox_different_id);
                dialogParams.setPositiveButtonResId(R.string.button_datastoragebox_previous_id);
                dialogParams.setNegativeButtonResId(R.string.button_datastoragebox_continue_to_use);
                return dialogParams;
            }
            case MESSAGE_DATABOX_OLD_ACCOUNT: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_information);
                dialogParams.setMessageResId(R.string.message_data_save_box_old_account);
                dialogParams.setPositiveButtonResId(R.string.button_ok);
                return dialogParams;
            }
            default:
                return super.createDialogParams(dialogId, param);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.milarix.backup.ui.activities.BaseDialogActivity2.DialogResultListener
     * #onPositiveResult(int)
     */
    @Override
    public void onPositiveResult(int dialogId) {
        // Only MESSAGE_ERROR closes the screen; the re-authentication and different-id dialogs
        // open a help page in a browser, or show the no-browser dialog when none is found.
        switch (dialogId) {
            case MESSAGE_ERROR: {
                // Calling super.finish skips this class's finish override, so an error exit
                // neither saves the order nor sets a result.
                super.finish();
                break;
            }
            case MESSAGE_DATABOX_REAUTH: {
                if (!BrowserUtils.hasWebBrowser(context)) {
                    showMessage(MESSAGE_NOT_ENABLED_ANY_BROWSERS);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://app-support.example/faq/docomo/index.html#docomo000")));
                }
                break;
            }
            case MESSAGE_DATABOX_DIFFERENT_ID: {
                if (!BrowserUtils.hasWebBrowser(context)) {
                    showMessage(MESSAGE_NOT_ENABLED_ANY_BROWSERS);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://app-support.example/faq/docomo/index.html#docomo100")));
                }
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.milarix.backup.ui.activities.BaseDialogActivity2.DialogResultListener
     * #onNegativeResult(int)
     */
    @Override
    public void onNegativeResult(int dialogId) {
        // The negative buttons of the re-authentication and different-id dialogs fall through with
        // no action.
        switch (dialogId) {
            case MESSAGE_ERROR: {
                super.finish();
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no adapter yet, an empty list is saved, which onCreate treats as a reason to load
        // again.
        final CloudInfoAdapter adapter = (CloudInfoAdapter)binding.touchListView.getAdapter();
        final ArrayList<CloudInfoDetail> items;
        if (adapter == null) {
            items = new ArrayList<CloudInfoDetail>();
        } else {
            items = adapter.getItems();
        }

        outState.putParcelableArrayList("SAVE_INSTANCE_STATE_KEY_", items);
    }

    @Override
    public void finish() {
        // When no adapter exists, for example after a load error, no result is set here and
        // nothing is written to the database.
        if (binding.touchListView.getAdapter() != null) {
            final CloudInfoAdapter adapter = (CloudInfoAdapter) binding.touchListView.getAdapter();
            // This is the adapter's backing list, already in the order left by any drags.
            final ArrayList<CloudInfoDetail> list = adapter.getItems();
            // 並び順更新
            saveCloudInfoList(list);

            // 返却処理
            final Intent result = new Intent();
            // The caller receives only the service name and account name of each item, in display
            // order.
            result.putExtra("EXTRA_CLOUD_INFO_LIST", toCloudInfoList(list));
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    /**
     * クラウド情報を更新する
     */
    private void saveCloudInfoList(final List<CloudInfoDetail> cloudInfos) {
        // Replaces the table: all rows are deleted, then each item is inserted with priorities
        // counting from 1, so a list of three gets 1, 2 and 3; a failure before
        // setTransactionSuccessful rolls back and keeps the old rows.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            BackupCloudStoragePriorityDao.deleteAll(db);
            int i = 1;
            for (CloudInfoDetail info : cloudInfos) {
                BackupCloudStoragePriorityDao.insert(
                        db, info.getId(), i, info.getServiceName(), info.getAccountName());
                i++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keeps the input order and copies only the service name and account name into each CloudInfo.
     */
    private ArrayList<CloudInfo> toCloudInfoList(final List<CloudInfoDetail> cloudInfos) {
        ArrayList<CloudInfo> ret = new ArrayList<>();
        for (final CloudInfoDetail cloudInfo : cloudInfos) {
            ret.add(new CloudInfo(cloudInfo.getServiceName(), cloudInfo.getAccountName()));
        }
        return ret;
    }
}
