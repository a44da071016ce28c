/*
 * Lets the user choose where backups go, either local storage or cloud services, and returns the
 * choice as a "storage_type" result. onCreate reads the mode and start type from the intent, and
 * initViews wires every view to a small static handler class that holds the activity. Checking
 * cloud either asks for the terms (dialog 123, then request 5) or starts a MetaUploadTask. That
 * task reloads the service list in the background through loadCloudServices and posts each row to
 * the UI thread. Results from the format, service-list and service screens come back through
 * onActivityResult. The items list backs the adapter, and the changed flag decides whether Setting
 * writes the list order back to the priority table.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.AppUtils;
import jp.co.milarix.backup.CloudServiceItem;
import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.columns.BackupCloudStoragePriorityColumns;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.ui.widget.TouchListView.DropListener;
import jp.co.milarix.backup.ui.widget.TouchListView.RemoveListener;
import jp.co.milarix.backup.ui.widget.TouchListView;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.DismissDialogClickListener;
import jp.co.milarix.backup.util.MetaUtils;
import jp.co.milarix.backup.util.StringUtil;
import jp.co.milarix.backup.util.FinishActivityClickListener;

/**
 * バックアップ場所選択画面
 */
public class CsBackupLocationDialogActivity extends CustomBaseActivity {

    /** リクエストコード：アカウント登録 */
    static final int REQUEST_REGIST_CLOUD_ACCOUNT = 5;
    /** リクエストコード：初回クラウド登録 */
    static final int REQUEST_INITIAL_CLOUD_REGIST = 52;
    /** リクエスト：アカウント登録 */
    static final int REQUEST_CODE_CLOUD_ACCOUNT_ADD =  66;
    /**
     * Request code for CsBackupCloudModifyActivity. Its OK result carries
     * "extra_adapter_position", the row to take out of the list.
     */
    static final int REQUEST_DELETE_CLOUD_ACCOUNT = 65;
    /**
     * Log tag shared by the activity and its static nested classes, which reach it without an
     * outer instance.
     */
    final static String TAG = "CsBuLocationDgActivity";
    
    /**
     * Help button. Its click opens help page 7, the same page the how-to button in the
     * multi-device notice opens.
     */
    private ImageButton helpButton;

    /** ストレージタイプ */
    int storageType;
    
    /**
     * Set from "key_mode" in onCreate and passed on to the format screen. The value
     * "forced_select_cloud" makes requests 5 and 66 close this screen instead of returning to it.
     */
    String mode;
    
    /** サービス情報一覧 */
    /*package*/ ArrayList<CloudServiceItem> items = new ArrayList<CloudServiceItem>();
    
    /** サービス一覧アダプタ */
    /*package*/ ServiceListAdapter adapter = null;

    /** サービス一覧 */
    private TouchListView listView = null;

    /** 「追加」(クラウドサービス追加) */
    private Button addButton = null;
    
    
    /**
     * Closes the screen without setting a result.
     */
    private Button backButton = null;
    /**
     * Commits the selection. SettingClickHandler decides between the format screen, the service
     * list and a result.
     */
    private Button settingButton = null;
    
    /** ローカルチェックボックス */
    /*package*/ CheckBox localCheckBox = null;

    /** クラウドチェックボックス */
    /*package*/ CheckBox cloudCheckBox = null;
    
    /*package*/ JSDialogFragment dialogFragment = null;
    
    /*package*/ boolean changed = false;
    
    /**
     * Taken once when the activity is built. It is used from the UI thread (savePriorities) and
     * from the background tasks (loadCloudServices, recreateMetaIfNeeded).
     */
    DatabaseHelper dbProvider = DatabaseProvider.getHelper(false);
    
    /**
     * Becomes true after the first MetaRecreateTask started from request 66. Later adds only
     * upload metadata instead of rebuilding it.
     */
    boolean metaUploaded = false;
    
    /** チュートリアルからの表示か */
    boolean fromTutorial = false;
    
    /**
     * Built in field initializers so they exist before initViews hands them to the list.
     */
    private DropListener dropListener = new DropHandler(this);
	private RemoveListener removeListener =new RemoveHandler(this);
   


    /* (非 Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is set up before the layout and views are used.
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initViews looks up its views.
        setContentView(R.layout.cs_backup_location_dialog);
        Intent intent = getIntent();
        // Without an intent there is no mode or type to show, so the screen closes.
        if(intent == null){
            finish();
            return;
        }
        
        // Null is handled just below. Any other value is only compared with "forced_select_cloud".
        mode = intent.getStringExtra("key_mode");
        // Default 1 counts as local in initViews, so a missing extra starts with local checked.
        storageType = 
               intent.getIntExtra("storage_type", 1);
        
        // Default -1 matches neither branch below, so the selection from initViews stands.
        int storage = intent.getIntExtra("key_tutorial_select_storage", -1);
        // Without a mode the screen is closed.
        if(mode == null){
            finish();
        }
        
        // Runs after the extras are read because initViews checks a box from storageType. Its
        // check listeners are already attached at that point.
        initViews(); 
        // 14 is the value Setting returns for cloud. Checking cloud here runs CloudCheckHandler,
        // which clears local and starts the list load or the terms notice.
        if(14 == storage){
            fromTutorial = true;
            cloudCheckBox.setChecked(true);
        } else if (intent.getBooleanExtra(
                "extra_from_image_compression", false)) {
            // The image-compression entry point also opens with cloud selected.
            cloudCheckBox.setChecked(true);
        }
    }

    /**
     * View の初期化
     */
    private void initViews() {
        // リスト定義
        adapter = new ServiceListAdapter(this);
        // The adapter already exists, so the list has its data source from the start.
        listView = (TouchListView)findViewById(R.id.touchListView);
        listView.setAdapter(adapter);
        // A tap on a row opens the same service screen as a swipe does (openService).
        listView.setOnItemClickListener(new ItemClickHandler(this));
        
        // リストの高さを、画面高さの半分にする
        DisplayMetrics dm = new DisplayMetrics();
        // Example: a 1920-pixel-high display gives the list 960 pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int off = dm.heightPixels / 2;
        listView.getLayoutParams().height = off;
        // The layout params were changed in place, so a layout pass is requested for the new
        // height to apply.
        listView.requestLayout();     
        
        // The drop and remove listeners give the list its drag-to-reorder and swipe-to-open
        // behaviour.
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        
        helpButton = (ImageButton)findViewById(R.id.btn_help);
        helpButton.setOnClickListener(new HelpClickHandler(this));
        
        // 追加ボタン
        addButton = (Button)findViewById(R.id.btnAdd);
        // The add result comes back as request 66.
        addButton.setOnClickListener(new AddClickHandler(this));
        
        
        // Add stays off until appHelper reports enabled. Request 5 with OK turns it back on.
        if(!canAddCloudService()){
            addButton.setEnabled(false);
        }

        // ストレージ（ローカル）チェックボックス
        localCheckBox = (CheckBox)findViewById(R.id.chk_storage_type_local);
        // The listeners are attached before the boxes are checked below, so the first check
        // already runs them. Checking cloud at 187 therefore starts CloudCheckHandler right away.
        localCheckBox.setOnCheckedChangeListener(new LocalCheckHandler(this));
        // ストレージ（クラウド）チェックボックス
        cloudCheckBox = (CheckBox)findViewById(R.id.chk_storage_type_cloud);
        cloudCheckBox.setOnCheckedChangeListener(new CloudCheckHandler(this));
        // Only 1 and 8 count as local. Every other value, including 9, 11 and 14, checks cloud.
        if (storageType==1
                || storageType==8) {
            localCheckBox.setChecked(true);
        } else {
            cloudCheckBox.setChecked(true);
        }
        backButton = (Button)findViewById(R.id.btn_back);
        // Back adds no result of its own.
        backButton.setOnClickListener(new BackClickHandler(this));
        settingButton = (Button) findViewById(R.id.btn_setting);
        // Setting is the only button here that can set RESULT_OK with a type.
        settingButton.setOnClickListener(new SettingClickHandler(this));
    }
    
    
    /**
     * Despite the name, the result is the percentage of space still free, truncated by the int
     * cast. Example: total 1000 and usable 257 give 25.7, so "25". A zero or negative share gives
     * "0". The adapter only calls this when the total is above 0, so there is no division by zero.
     */
    final String formatUsagePercent(long totalSpaceBytes, long usableSpaceBytes){
        int free = (int)((double)usableSpaceBytes 
                / (double)totalSpaceBytes * 100);
        return (free <= 0) ? "0" : String.valueOf(free);
    }

    /**
     * 他のチェックボックスのチェックを外す
     * @param buttonView
     */
    final void uncheckOthers(CompoundButton buttonView){
        // Compared by equals against the two fields. Clearing a box fires its listener with false,
        // and both check handlers ignore false, so the calls do not chain.
        if (!buttonView.equals(localCheckBox)) {
            localCheckBox.setChecked(false);
        }
        if (!buttonView.equals(cloudCheckBox)) {
            cloudCheckBox.setChecked(false);
        }
    }
    
    /* (非 Javadoc)
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Every branch falls through to the super call at the end, except the out-of-range exit in
        // request 65.
        switch (requestCode) {

        // Result of the format screen opened by Setting while local is checked.
        case REQUEST_INITIAL_CLOUD_REGIST:
            if (resultCode == RESULT_OK) {
                // This local shadows the field. The field keeps the type the screen was opened
                // with.
                int storageType = data.getIntExtra(
                        "storage_type", 0);
                int compression = data.getIntExtra("format",
                        0);
                {
                    Intent intent = new Intent();
                    // The format value turns the plain type into a combined one through
                    // mapStorageType, for example type 1 with format 2 becomes 8. The screen then
                    // closes with that type.
                    intent.putExtra("storage_type", mapStorageType(
                            storageType, compression));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            break;

        // Result of the terms screen opened from dialog 123.
        case REQUEST_REGIST_CLOUD_ACCOUNT:
            if (resultCode == RESULT_OK) {
                // The terms were accepted, so adding services is allowed from now on.
                addButton.setEnabled(true);
                uncheckOthers(cloudCheckBox);
                
                // Goes on to the service list. Its result arrives as request 66.
                Intent intent = new Intent(mContext, 
                        CsBackupCloudListDialogActivity.class);
                
                startActivityForResult(intent, REQUEST_CODE_CLOUD_ACCOUNT_ADD);
            } else {
                // Declined: the cloud setup is reset and the selection falls back to local.
                jp.co.milarix.backup.AppUtils.appHelper.resetCloudSetting(mContext);
                
                // Clearing cloud first, then checking local, leaves local as the only checked box.
                uncheckOthers(localCheckBox);
                localCheckBox.setChecked(true);
                
                // A screen that exists only to force a cloud choice has nothing left to show.
                if("forced_select_cloud".equals(mode)){
                    finish();
                }
            }
            break;
            
        // Result of the service list, opened by Add, by Setting with an empty list, or after the
        // terms.
        case REQUEST_CODE_CLOUD_ACCOUNT_ADD:
            if (resultCode == RESULT_OK) {
                // In forced mode the caller only needs to know that a service was added, so the
                // list is not reloaded.
                if("forced_select_cloud".equals(mode)){
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                try {
                    // Both tasks clear the list and reload it in full. The first add rebuilds
                    // missing metadata (operation 0), and later adds only upload it.
                    if (cloudCheckBox.isChecked()) {
                        if (!metaUploaded) {
                            new MetaRecreateTask(this)
                                    .execute(new Void[0]);
                            metaUploaded = true;
                        } else {
                            new MetaUploadTask(this)
                                    .execute(new Void[0]);
                        }
                    } else {
                        // The listener is detached so that checking cloud here does not start a
                        // second task next to the upload just started.
                        if (metaUploaded) {
                            new MetaUploadTask(this)
                                    .execute(new Void[0]);
                            // The listener is detached while the cloud box is checked here, so
                            // CloudCheckHandler does not start a second upload.
                            cloudCheckBox.setOnCheckedChangeListener(null);
                            cloudCheckBox.setChecked(true);
                            cloudCheckBox.setOnCheckedChangeListener(new CloudCheckHandler(this));
                            // Clears local after the silent check, because with the listener
                            // detached no handler did it.
                            uncheckOthers(cloudCheckBox);
                        } else {
                            // This check runs CloudCheckHandler, which shows dialog 123 or starts
                            // a MetaUploadTask.
                            cloudCheckBox.setChecked(true);
                        }
                    }
                    // Makes Setting write the list order back to the priority table.
                    changed = true;
                } catch (Exception e) {
                    Log.d(TAG, "", e);
                    // Anything thrown while starting a task shows dialog 119, whose OK falls back
                    // to local.
                    showMessageDialog(119);
                }
            } else {
                if("forced_select_cloud".equals(mode)){
                    // Cancelled in forced mode: the screen closes without a result.
                    finish();
                }
                
            }
            break;
        case REQUEST_DELETE_CLOUD_ACCOUNT:
			if (resultCode == RESULT_OK) {
				// -1 when the extra is missing.
				int deletePos = data.getIntExtra(
						"extra_adapter_position", -1);
				// A position past the end of the list leaves the list as is. This return also
				// skips the super call at the end.
				if (adapter == null || deletePos >= adapter.getCount()) {
					return;
				}
				// -1 removes nothing, but the list still counts as changed below.
				if (deletePos != -1) {
					CloudServiceItem deleteItem = adapter.getItem(deletePos);
					adapter.remove(deleteItem);
				}
				changed = true;
			}
			break;
        }
        // Unknown request codes reach the base class unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }
    
    /**
     * 登録済みクラウドサービスを読み込み、リストに追加する
     * @param operationId 処理ID
     */
    final void loadCloudServices(int operationId){
        // Runs on the background thread of MetaRecreateTask or MetaUploadTask. The tables are
        // ensured before the priority table is queried.
        SQLiteDatabase db = dbProvider.getWritableDatabase();
        BackupDatabaseNameResolver.ensureTables(db, getApplicationContext());

        Cursor cursor = null;
        
        JsCloudClient jsCloudClient = new JsCloudClient(
                getApplicationContext());
        try {
            // Called before the static getExtCredentials map is read. Its returned list is not
            // used here.
            jsCloudClient.getAuthPreferences(
                    JsCloudServerClient.REFRESH_FLG_EXECUTION, true);
            // Rows come in priority order, so the list is rebuilt in the saved order.
            cursor = db.query("t_backup_cloud_storage_priority", null, null, null,
                    null, null, BackupCloudStoragePriorityColumns.PRIORITY.name);
            while (cursor.moveToNext()) {
                Map<String, CredentialInfo> externals = JsCloudClient
                        .getExtCredentials();
                Long serviceId = cursor.getLong(cursor
                        .getColumnIndex(BackupCloudStoragePriorityColumns.SERVICE_ID.name));
                if (serviceId != null) {
                    // Credentials are keyed by the decimal form of the service id. A service with
                    // no credential keeps the type "".
                    CredentialInfo info = externals.get(String
                            .valueOf(serviceId));
                    String serviceType = "";
                    if (info != null) {
                        serviceType = info.serviceType;
                    }
                    // Operation 0 (MetaRecreateTask) rebuilds missing metadata for each service.
                    // Operation 1 (MetaUploadTask) skips this.
                    if (operationId == 0) {
                        // A "com.databox" service is rebuilt only when a database name resolves
                        // for it. Any other type is rebuilt regardless.
                        if (StringUtil.equals(serviceType,
                                "com.databox")) {
                            // Dropboxの場合は、データベースが存在するときのみ
                            // メタデータを再作成する。
                            String dbName = 
                                    BackupDatabaseNameResolver
                                        .getDatabaseName(serviceId, 
                                                getApplicationContext());
                            if (dbName != null) {
                                if (!recreateMetaIfNeeded(serviceId)) {
                                    Log.e(TAG, "failed to addCloudServiceMetaData");
                                    // The RuntimeException stops the loop. MetaRecreateTask turns
                                    // it into false and dialog 121. Rows posted before it stay in
                                    // the list.
                                    throw new RuntimeException();
                                }
                            }
                        } else {
                            if (!recreateMetaIfNeeded(serviceId)) {
                                Log.e(TAG, "failed to addCloudServiceMetaData");
                                throw new RuntimeException();
                            }
                        }
                    }
                    String serviceName = 
                            BackupDatabaseNameResolver.getServiceName(
                                    serviceId, getApplicationContext());
                    String subtitle = 
                            BackupDatabaseNameResolver.getServiceSubtitle(
                                    serviceId, getApplicationContext(), false);
                    // Both stay 0 without space info. The adapter then shows no percentage for the
                    // row.
                    long usableBytes = 0;
                    long limitBytes = 0;
                    
                    CloudSpaceInfo spaceInfo = 
                            BackupDatabaseNameResolver.getSpaceInfo(
                                    serviceId, getApplicationContext());

                    if(spaceInfo != null){
	                    usableBytes = spaceInfo.getAvailableBytes();
	                    limitBytes = spaceInfo.getTotalBytes();
	                }
                    CloudServiceItem item = new CloudServiceItem(
                            serviceName, subtitle, usableBytes, limitBytes,
                            serviceId, serviceType);
                    // The adapter is only touched on the UI thread. Rows are posted one by one in
                    // cursor order.
                    this.runOnUiThread(new ItemAddRunnable(this, item));
                }
            }
        } finally {
            // Closed in finally, so a failing row still releases the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
        MessageDialog dialog = null;
        switch (id) {
        // No action on OK: the error is only shown.
        case 80:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_not_enabled_any_browsers);
            dialog.setPositiveButton(R.string.button_ok, null);
            break;
        // Shown when Setting finds neither box checked. OK leaves the screen open.
        case 122:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_backuptype_no_selected);
            dialog.setPositiveButton(R.string.button_ok, 
                    new ConfirmOkHandler(this));
            break;
        // Shown when loading or uploading fails. OK falls back to local through ErrorOkHandler.
        case 119:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_service_list_failed);
            dialog.setPositiveButton(android.R.string.ok, new ErrorOkHandler(this));
            break;
        // Shown when MetaRecreateTask fails. OK also falls back to local.
        case 121:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_meta_recreate_failed);
            dialog.setPositiveButton(android.R.string.ok, 
                    new MetaFailedOkHandler(this));
            break;
        // Shown when cloud is checked but adding is not yet enabled. OK opens the terms as request
        // 5.
        case 123:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_cloud_add_confirm);
            dialog.setPositiveButton(R.string.button_ok, 
                    new CloudAddConfirmHandler(this));
            break;
        case 159:
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(
                    getString(R.string.message_service_list_failed)
                    + "(" + args.getInt("bundle_status_code") + ")");
            dialog.setPositiveButton(android.R.string.ok, new StatusErrorOkHandler(this));
            break;
         default:
            // Any other id is built by the base class.
            dialog = super.onCreateMessageDialog(id, args);
        }
        return dialog;
    }

    /**
     * ストレージタイプ変更
     * @param type
     * @param compression
     * @return
     */
    private int mapStorageType(int type, int compression) {
        // Only three pairs change: (1, 2) becomes 8, (1, 4) becomes 9, and (10, 3) becomes 11.
        // Anything else comes back as given, for example (10, 0) stays 10.
        if (type == 1
                && compression == 2) {
            type = 8;
        } else if (type == 1
                && compression == 4) {
            type = 9;
        } else if (type == 10
                && compression == 3) {
            type = 11;
        }
        return type;
    }
    
    
    /**
     * クラウドサービスを優先度テーブルに登録し、リストに追加する
     */
    private void addCloudService(Long serviceId) {
        // Appends a service after the existing rows and posts it to the list. It runs a query and
        // an auth call, so it belongs off the UI thread, as loadCloudServices does.
        SQLiteDatabase db = dbProvider.getWritableDatabase();
        Cursor c = null;
        try {
            c = db.query("t_backup_cloud_storage_priority", null, null, null,
                    null, null, BackupCloudStoragePriorityColumns.PRIORITY.name);
            // The new service takes the next priority. Example: 3 rows give priority 4.
            int priorityLevel = c.getCount() + 1;
            JsCloudClient jsCloudClient = 
                    new JsCloudClient(getApplicationContext());

            // Unlike loadCloudServices, this asks for no refresh (REFRESH_FLG_UNNECESSARY) before
            // reading the credentials.
            jsCloudClient.getAuthPreferences(
                    JsCloudServerClient.REFRESH_FLG_UNNECESSARY, true);
            Map<String, CredentialInfo> externals = JsCloudClient
                    .getExtCredentials();
            
            CredentialInfo info = 
                    externals.get(String.valueOf(serviceId));
            String serviceType = "";
            if(info != null){
                serviceType = info.serviceType;
            }
            
            long usableBytes = 0;
            long limitBytes = 0;
            String serviceName = 
                    BackupDatabaseNameResolver.getServiceName(
                            serviceId, 
                            getApplicationContext());
            // The row is written before the subtitle and space info are read for the list item.
            BackupDatabaseNameResolver.insertStoragePriority(
                    db, serviceId, priorityLevel, 
                    serviceType, serviceName);
            String subtitle = BackupDatabaseNameResolver.getServiceSubtitle(
                    serviceId, getApplicationContext(), false);

            CloudSpaceInfo spaceInfo = 
                    BackupDatabaseNameResolver.getSpaceInfo(
                            serviceId, getApplicationContext());

            if(spaceInfo != null){
                usableBytes = spaceInfo.getAvailableBytes();
                limitBytes = spaceInfo.getTotalBytes();
            }
            CloudServiceItem item = new CloudServiceItem(serviceName, subtitle, 
                    usableBytes, limitBytes, serviceId, serviceType);
            // リストに追加する。
            this.runOnUiThread(new NewItemAddRunnable(this, item));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    /**
     * メタデータが空かどうかを返す
     * @param serviceId
     * @return
     * @throws IOException
     */
    private boolean isMetaEmpty(long serviceId) throws IOException{
        JsCloudClient client = new JsCloudClient(
                getApplicationContext());
        MetaData meta = null;
        try {
            // Page 0 of the metadata list is read.
            meta = client.getMetaList(serviceId, 0);
        } catch (Exception e) {
            Log.e(TAG, "failed to getMetaList");
            // The failure (an IOException the client lets through undeclared) is rethrown after
            // logging so that recreateMetaIfNeeded can report it as false.
            throw e;
        }
        // A null result counts as empty, the same as two empty lists.
        if (meta != null) {
            // An entry in either list is enough for the metadata to count as present.
            if (meta.dataList != null && meta.dataList.size() > 0) {
                return false;
            } else if (meta.fileList != null && meta.fileList.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * メタデータをもとにDBを再作成し、メタデータを再アップロードします。
     * @param serviceId
     * @return 成功時：true　により失敗：false
     */
    final boolean recreateMetaIfNeeded(Long serviceId) {
        // メタデータが存在していない場合は再作成してアップロードを行う。
        try {
            // Existing metadata means nothing is rebuilt, and the call succeeds.
            if (!isMetaEmpty(serviceId)) {
                Log.d(TAG, "no need to recreate meta");
                return true;
            }
        } catch (Exception e) {
            // Any failure while checking is reported as false, without a rebuild.
            Log.e(TAG, "failed to isRecreateMeta");
            return false;
        }
        
        SQLiteDatabase db = dbProvider.getWritableDatabase();

        try {
            // The steps run in order: check, rebuild, upload. The first one that fails returns
            // false, and the later steps do not run.
            MetaUtils.recreateMeta(db, 
                    BackupDatabaseNameResolver.getDatabaseName(
                            serviceId, getApplicationContext()), 
                            String.valueOf(serviceId));
        } catch (Exception e) {
            Log.e(TAG, "failed to recreateMeta");
            return false;
        }
        try {
            // アップロードを行う
            new JsCloudClient(mContext).getAuthPreferences(
                    JsCloudServerClient.REFRESH_FLG_UNNECESSARY, true);
            Map<String, CredentialInfo> externals = JsCloudClient.getExtCredentials();
            // The upload covers every service id that has a credential, not only the one being
            // rebuilt.
            MetaUtils.uploadMeta(getApplicationContext(),
                    db, externals.keySet());
        } catch (Exception e) {
            Log.e(TAG, "failed to metaUpload");
            return false;
        }
        return true;
    }

	/**
	 * DropBoxマルチデバイス機能に関する説明ダイアログを表示する
	 */
    final void showDboxMultiDeviceConfirm() {
        // Not cancelable, so only its two buttons close the notice.
        DialogBuilder builder = new DialogBuilder();
        View view = mInflater.inflate(R.layout.dialog_dbox_multi_device_confirm, null);
        builder.setView(view);
        builder.setCancelable(false);
        // The fragment is built before the buttons are wired, because their handlers need it to
        // close the notice.
        JSDialogFragment f = builder.build();
        ((Button) view.findViewById(R.id.button_how_to)).setOnClickListener(
        		new HowToClickHandler(this,f));
        ((Button) view.findViewById(R.id.button_not_use)).setOnClickListener(
        		new NotUseClickHandler(this,f));
        // This notice and the multi-account one use the same tag, the activity's simple name.
        f.show(
                getSupportFragmentManager(), CsBackupLocationDialogActivity.class.getSimpleName(), true
        );
    }

	/**
	 * DropBoxマルチアカウント機能に関する説明ダイアログを表示する
	 */
    final void showDboxMultiAccountConfirm(){
        DialogBuilder builder = new DialogBuilder();
        View view = mInflater.inflate(R.layout.dialog_dbox_multi_account_confirm, null);
        builder.setView(view);
        builder.setCancelable(false);
        // The fragment is built first for the same reason: Previous and Continue both close it.
        JSDialogFragment f = builder.build();
        ((Button) view.findViewById(R.id.button_previous)).setOnClickListener(
                new PreviousClickHandler(this,f));
        ((Button) view.findViewById(R.id.button_continue)).setOnClickListener(
        		new ContinueClickHandler(this,f));
        f.show(
                getSupportFragmentManager(), CsBackupLocationDialogActivity.class.getSimpleName(), true
        );
    }
    /**
     * クラウドサービス追加可否を取得します。
     * @return 追加可能：true　により追加不可能：false
     */
	final boolean canAddCloudService() {
		// Gates Add and the cloud check. Both consult the same appHelper flag.
		return AppUtils.appHelper.isEnabled(getApplicationContext());
	}

	/**
	 * サービスIDを持つ認証設定が一つもないかを返す
	 * @return 一つもない：true、ある：false、取得失敗：null
	 */
	final Boolean hasServiceIdMissing(){
		 // Gives three answers: true when no preference has a service id, false as soon as one
		 // does, and null when the lookup throws. A caller unboxing the result must handle null.
		 // Example: preferences with ids null and "12" give false.
		 JsCloudClient jsCloudClient = new JsCloudClient(getApplicationContext());
		 try {
			 List<AuthPreference> authPrefs = jsCloudClient.getAuthPreferences(JsCloudServerClient.REFRESH_FLG_EXECUTION, true);
	        	if (authPrefs == null) {
	        		return true;
	        	}
	        	for (AuthPreference p : authPrefs) {
	        		if (p.serviceId != null) return false;
	        	}
		} catch (Exception e) {
			return null;
		}
		return true;
	}

    /** Writes the list's order into the storage priority table, the first row as 1. */
    final void savePriorities() {
        // Example: a list ordered B, A sets B to 1 and A to 2. Rows whose service is not in the
        // list keep their stored priority. This runs on the UI thread from the Setting click.
        SQLiteDatabase db = dbProvider.getWritableDatabase();
        for (int i = 0; i < adapter.getCount(); i++) {
            ContentValues values = new ContentValues();
            values.put(BackupCloudStoragePriorityColumns.PRIORITY.name, i + 1);
            db.update(BackupCloudStoragePriorityColumns.TABLE, values,
                    BackupCloudStoragePriorityColumns.SERVICE_ID.name + "=?",
                    new String[] { String.valueOf(adapter.getItem(i).getServiceId()) });
        }
    }

    /** Falls back to local storage after a cloud error. */
    final void selectLocal() {
        // Clearing cloud first makes the local check below the only one left.
        uncheckOthers(localCheckBox);
        localCheckBox.setChecked(true);
    }

    /** A dragged row moves to where it is dropped; the new order is saved with Setting. */
    static final class DropHandler implements DropListener {
        private final CsBackupLocationDialogActivity activity;

        DropHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDrop(int from, int to) {
            // The item is removed before insert, so `to` indexes the shorter list. Example: with
            // four rows, moving 0 to 2 places the item after the original rows 1 and 2.
            CloudServiceItem item = activity.adapter.getItem(from);
            activity.adapter.remove(item);
            activity.adapter.insert(item, to);
            // The new order is only written if Setting is pressed.
            activity.changed = true;
        }
    }

    /** A row swiped away opens the service's screen, where it is deleted. */
    static final class RemoveHandler implements RemoveListener {
        private final CsBackupLocationDialogActivity activity;

        RemoveHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void remove(int which) {
            // The row stays in the list here. It leaves only when the service screen returns
            // request 65 with its position.
            activity.openService(which);
        }
    }

    /** Opens the service's screen (CsBackupCloudModifyActivity); a deletion comes back as 65. */
    final void openService(int position) {
        Intent intent = new Intent(mContext, CsBackupCloudModifyActivity.class);
        // The item goes in as an extra and the position comes back in the result, so the removal
        // can find the row again.
        intent.putExtra("extra_storage_state", adapter.getItem(position));
        intent.putExtra("extra_adapter_position", position);
        startActivityForResult(intent, REQUEST_DELETE_CLOUD_ACCOUNT);
    }

    /** Each service with its account and the share of its space still free. */
    static final class ServiceListAdapter extends ArrayAdapter<CloudServiceItem> {
        private final CsBackupLocationDialogActivity activity;

        ServiceListAdapter(CsBackupLocationDialogActivity activity) {
            // Backed by the activity's items list, so the tasks' items.clear() followed by
            // notifyDataSetChanged empties it.
            super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, activity.items);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class inflates or reuses a two-line row. Its text1 is overwritten just
            // below.
            View row = super.getView(position, convertView, parent);
            CloudServiceItem item = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(item.getServiceName());
            String detail = item.getAccountName();
            // A percentage is added only for a positive total. Example: an account with 25 percent
            // free reads "account 25%".
            if (item.getTotalQuota() > 0) {
                detail = detail + " " + activity.formatUsagePercent(item.getTotalQuota(), item.getUsableQuota()) + "%";
            }
            ((TextView) row.findViewById(android.R.id.text2)).setText(detail);
            return row;
        }
    }

    static final class ItemClickHandler implements AdapterView.OnItemClickListener {
        private final CsBackupLocationDialogActivity activity;

        ItemClickHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shares openService with the swipe, so a tap and a swipe lead to the same screen.
            activity.openService(position);
        }
    }

    static final class HelpClickHandler implements View.OnClickListener {
        private final CsBackupLocationDialogActivity activity;

        HelpClickHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Page 7 is also what the multi-device notice's how-to opens.
            activity.showHelp(7);
        }
    }

    /** Add opens the list of cloud services to sign in to one (request 66). */
    static final class AddClickHandler implements View.OnClickListener {
        private final CsBackupLocationDialogActivity activity;

        AddClickHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The result comes back as request 66.
            activity.startActivityForResult(new Intent(activity.mContext, CsBackupCloudListDialogActivity.class),
                    REQUEST_CODE_CLOUD_ACCOUNT_ADD);
        }
    }

    static final class LocalCheckHandler implements CompoundButton.OnCheckedChangeListener {
        private final CsBackupLocationDialogActivity activity;

        LocalCheckHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking does nothing, so clearing local from uncheckOthers stops there.
            if (isChecked) {
                activity.uncheckOthers(buttonView);
            }
        }
    }

    /**
     * Cloud needs the multi-cloud terms agreed (asked by dialog 123); with them the registered
     * services are listed.
     */
    static final class CloudCheckHandler implements CompoundButton.OnCheckedChangeListener {
        private final CsBackupLocationDialogActivity activity;

        CloudCheckHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored, which stops uncheckOthers from chaining back here.
            if (!isChecked) {
                return;
            }
            activity.uncheckOthers(buttonView);
            // Without the enabled flag, dialog 123 leads to the terms (request 5). Otherwise the
            // list is reloaded and the metadata uploaded.
            if (!activity.canAddCloudService()) {
                activity.showMessageDialog(123);
            } else {
                new MetaUploadTask(activity).execute(new Void[0]);
            }
        }
    }

    /** Back closes the screen without a result. */
    static final class BackClickHandler extends FinishActivityClickListener {
        BackClickHandler(CsBackupLocationDialogActivity activity) {
            super(activity);
        }
    }

    /**
     * Setting with local asks for the format (request 52, whose result gives 1 or, in docomo
     * format, 8); cloud returns 14 once a service is listed, whose order is saved first; cloud with
     * no service opens the list to add one.
     */
    static final class SettingClickHandler implements View.OnClickListener {
        private final CsBackupLocationDialogActivity activity;

        SettingClickHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int type;
            // Local does not return a type directly. The format screen's result is mapped at
            // request 52.
            if (activity.localCheckBox.isChecked()) {
                Intent format = new Intent(activity.mContext, CsBackupFormatListDialogActivity.class);
                format.putExtra("storage_type", 1);
                format.putExtra("key_mode", activity.mode);
                activity.startActivityForResult(format, REQUEST_INITIAL_CLOUD_REGIST);
                return;
            } else if (activity.cloudCheckBox.isChecked()) {
                // Cloud with no service listed goes to the service list instead of returning 14.
                if (activity.adapter.isEmpty()) {
                    activity.startActivityForResult(new Intent(activity.mContext,
                            CsBackupCloudListDialogActivity.class), REQUEST_CODE_CLOUD_ACCOUNT_ADD);
                    return;
                }
                // Writes the order only after a drop, an add or a deletion has set changed.
                if (activity.changed) {
                    activity.savePriorities();
                }
                type = 14;
            } else {
                // Neither box checked: dialog 122, and the screen stays open.
                activity.showMessageDialog(122);
                return;
            }
            Intent data = new Intent();
            data.putExtra("storage_type", type);
            activity.setResult(RESULT_OK, data);
            // Closes with the type in "storage_type".
            activity.finish();
        }
    }

    /** Lists the services and rebuilds the metadata of those that have none. */
    static final class MetaRecreateTask extends AsyncTask<Void, Void, Boolean> {
        private final CsBackupLocationDialogActivity activity;

        MetaRecreateTask(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background reload, so rows are not listed twice.
            activity.items.clear();
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Operation 0 also rebuilds missing metadata. Only RuntimeException is caught
                // here.
                activity.loadCloudServices(0);
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (!done) {
                // Dialog 121's OK falls back to local.
                activity.showMessageDialog(121);
            }
        }
    }

    /** Lists the services and uploads the metadata the app holds for them. */
    static final class MetaUploadTask extends AsyncTask<Void, Void, Boolean> {
        private final CsBackupLocationDialogActivity activity;

        MetaUploadTask(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            activity.items.clear();
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Operation 1 lists the services without rebuilding. The credentials are then read
                // again and metadata is uploaded for every credential id.
                activity.loadCloudServices(1);
                new JsCloudClient(activity.mContext).getAuthPreferences(JsCloudServerClient.REFRESH_FLG_UNNECESSARY, true);
                MetaUtils.uploadMeta(activity.getApplicationContext(),
                        activity.dbProvider.getWritableDatabase(), JsCloudClient.getExtCredentials().keySet());
                return true;
            } catch (Exception e) {
                Log.e(TAG, "", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (!done) {
                // Dialog 119's OK falls back to local.
                activity.showMessageDialog(119);
            }
        }
    }

    static class ItemAddRunnable implements Runnable {
        /**
         * Not private, so NewItemAddRunnable can reach the activity to set changed.
         */
        final CsBackupLocationDialogActivity activity;
        private final CloudServiceItem item;

        ItemAddRunnable(CsBackupLocationDialogActivity activity, CloudServiceItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void run() {
            // ArrayAdapter.add appends to the backing items list and, by default, notifies the
            // list.
            activity.adapter.add(item);
        }
    }

    /** A service just added: it joins the list, which then counts as changed. */
    static final class NewItemAddRunnable extends ItemAddRunnable {
        NewItemAddRunnable(CsBackupLocationDialogActivity activity, CloudServiceItem item) {
            super(activity, item);
        }

        @Override
        public void run() {
            super.run();
            activity.changed = true;
        }
    }

    /** No storage type selected: the screen stays for a choice. */
    static final class ConfirmOkHandler implements BaseActivity.OnDialogButtonClickListener {
        ConfirmOkHandler(CsBackupLocationDialogActivity activity) {
        }

        @Override
        public void onClick() {
        }
    }

    /** The services could not be listed: back to local storage. */
    static class ErrorOkHandler implements BaseActivity.OnDialogButtonClickListener {
        private final CsBackupLocationDialogActivity activity;

        ErrorOkHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            // Shared with MetaFailedOkHandler and StatusErrorOkHandler, so dialogs 119, 121 and
            // 159 all end with local selected.
            activity.selectLocal();
        }
    }

    /**
     * Same action as ErrorOkHandler. It is used by dialog 121.
     */
    static final class MetaFailedOkHandler extends ErrorOkHandler {
        MetaFailedOkHandler(CsBackupLocationDialogActivity activity) {
            super(activity);
        }
    }

    /**
     * Same action as ErrorOkHandler. It is used by dialog 159.
     */
    static final class StatusErrorOkHandler extends ErrorOkHandler {
        StatusErrorOkHandler(CsBackupLocationDialogActivity activity) {
            super(activity);
        }
    }

    /** OK on the cloud notice opens the terms (request 5), which also cover the multi-cloud use. */
    static final class CloudAddConfirmHandler implements BaseActivity.OnDialogButtonClickListener {
        private final CsBackupLocationDialogActivity activity;

        CloudAddConfirmHandler(CsBackupLocationDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            // The result is handled as request 5: on OK it goes on to the service list, otherwise
            // the selection falls back to local.
            activity.startActivityForResult(new Intent(activity.mContext, TermsOfServiceActivity.class),
                    REQUEST_REGIST_CLOUD_ACCOUNT);
        }
    }

    /** The Dropbox multi-device notice's how-to: the glossary, and the notice closes. */
    static final class HowToClickHandler implements View.OnClickListener {
        private final CsBackupLocationDialogActivity activity;
        private final JSDialogFragment dialog;

        HowToClickHandler(CsBackupLocationDialogActivity activity, JSDialogFragment dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the notice through the fragment's own onDismiss before opening help.
            dialog.onDismiss(dialog.getDialog());
            activity.showHelp(7);
        }
    }

    /**
     * Only closes the notice. The activity argument is not passed on.
     */
    static final class NotUseClickHandler extends DismissDialogClickListener {
        NotUseClickHandler(CsBackupLocationDialogActivity activity, JSDialogFragment dialog) {
            super(dialog);
        }
    }

    /** Previous: back to local storage. */
    static final class PreviousClickHandler implements View.OnClickListener {
        private final CsBackupLocationDialogActivity activity;
        private final JSDialogFragment dialog;

        PreviousClickHandler(CsBackupLocationDialogActivity activity, JSDialogFragment dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the notice first, then moves the selection to local.
            dialog.onDismiss(dialog.getDialog());
            activity.selectLocal();
        }
    }

    /**
     * Only closes the notice, so cloud stays selected.
     */
    static final class ContinueClickHandler extends DismissDialogClickListener {
        ContinueClickHandler(CsBackupLocationDialogActivity activity, JSDialogFragment dialog) {
            super(dialog);
        }
    }
}
