/*
 * Shows a dialog-style list of backup storages and, once one is picked and its certification
 * succeeds, returns the chosen storage type to the caller as the "storage_type" extra and
 * finishes. The cloud rows call certify, which stores serviceType and starts
 * CloudCertificationActivity as request 13. onActivityResult copies serviceType into storageType
 * only on RESULT_OK of that request. The data save box row first checks hasDataboxAccount against
 * the stored credentials and the priority table, then goes through CsConfirmDataSaveBoxActivity
 * (request 57) or a how-to dialog. Browser pages opened from dialogs come back as requests 53 to
 * 55, and each of those starts certification of type 10.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Map;

import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.columns.BackupCloudStoragePriorityColumns;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.CloudCertificationActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CsConfirmDataSaveBoxActivity;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.backup.util.StringUtil;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.backup.util.FinishActivityDialogListener;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.util.PreferenceUtil;

/**
 * 外部クラウドバックアップリスト
 */
public class CsBackupCloudListDialogActivity extends CustomBaseActivity {
    // -------------------------------------------------------------------------
    // private フィールド
    // -------------------------------------------------------------------------

    /** ストレージタイプ */
    private int storageType;

    /** データ保存箱 */
    private LinearLayout dataSaveBoxRow;

    /** Dropbox */
    private LinearLayout dropboxRow;

    /** GoogleDrive */
    private LinearLayout googleDriveRow;

    /** SugarSync */
    private LinearLayout sugarSyncRow;

    /** 閉じるボタン */
    private Button closeButton;

    /** サービスタイプ */
    int serviceType;
    
    /** データベースヘルパ */
    private DatabaseHelper databaseHelper = DatabaseProvider.getHelper(false);

    // -------------------------------------------------------------------------
    // public メソッド
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // コンテントビューの設定
        setContentView(R.layout.cs_backup_cloud_list_dialog);
        
        // Intentを取得
        final Intent intent = getIntent();

        // Intentの存在チェック
        if (intent == null) {
            // Without a launching Intent the dialog closes at once, before any row gets a listener
            // and without setting a result.
            finish();
            return;
        }

        // The caller's value, 1 when absent, is never sent back as it is: the only reply, after a
        // successful certification, overwrites it with serviceType.
        storageType = intent.getIntExtra("storage_type", 1);

        // データ保存箱
        dataSaveBoxRow = (LinearLayout) findViewById(R.id.row_data_save_box);
        // The data save box row has its own listener because it may need an account check, a
        // version check of the settings app and a confirmation screen before certification.
        dataSaveBoxRow.setOnClickListener(new DataSaveBoxClickListener2(this));

		// Dropbox
		dropboxRow = (LinearLayout) findViewById(R.id.row_dropbox);
		// The cloud rows differ only in the service type they pass to certify: 4 here, then 7 and
		// 5 for the next two rows.
		dropboxRow.setOnClickListener(new DropboxClickListener(this));

		// GoogleDrive
		googleDriveRow = (LinearLayout) findViewById(R.id.row_google_drive);
		googleDriveRow.setOnClickListener(new GoogleDriveClickListener(this));

		// SugarSync
		sugarSyncRow = (LinearLayout) findViewById(R.id.row_sugar_sync);
		sugarSyncRow.setOnClickListener(new SugarSyncClickListener(this));

		// 閉じるボタンの表示
        closeButton = (Button) findViewById(R.id.btn_close);
		// Close finishes through FinishActivityClickListener; no setResult is called here first.
		closeButton.setOnClickListener(new CloseButtonClickListener(this));
	}

	/**
	 * アクティビティから戻ってきた際に呼ばれる
	 * 
	 * @param requestCode リクエストコード
	 * 
	 * @param resultCode リザルトコード
	 * 
	 * @param data リザルトデータ
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch handles requests 13 and 52 to 57; any other code reaches only the superclass
		// call at the end.
		switch(requestCode) {
		case 13: { // クラウド認証からの戻り
			switch (resultCode) {
			// Only a successful certification ends the list; any other result code leaves it open
			// for another choice.
			case RESULT_OK:
				// ストレージタイプの設定
				storageType = serviceType;
				
				// 呼び出し元ActivityへのIntent生成
				final Intent idata = new Intent();
				// serviceType was set just before certification started, so it names the service
				// just certified; e.g. after the row that passes 7, the caller receives
				// storage_type 7.
				idata.putExtra("storage_type", storageType);
				setResult(RESULT_OK, idata);
				
				// Close activity
				finish();
				
				break;
			default:
				break;
			}
		}
		break;

		case 52: { // 外部クラウドバックアップ・サービスの選択
			if (resultCode == RESULT_OK) {
				// Both extras default to 0 when absent, and resolveStorageType returns selection 0
				// unchanged as storage type 0.
				final int serviceNo = data.getIntExtra("storage_type", 0);
				final int encryptFormat = data.getIntExtra("format", 0);

				final Intent sdata = new Intent();
				// e.g. selection 1 with format 2 gives storage type 8, while selection 4 with any
				// format gives 4.
				sdata.putExtra("storage_type", resolveStorageType(serviceNo, encryptFormat));
				setResult(RESULT_OK, sdata);
				finish();
			}
		}
		break;

		// Return from the cloud settings page opened by SettingsAssistDialogListener;
		// certification of the data save box (type 10) starts whatever the result code.
		case 53: {
		    // サービスタイプ
		    serviceType = 10;

            // 認証のためActivity起動 
			final Intent dbintent = new Intent(mContext,
					CloudCertificationActivity.class);
			dbintent.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE,
					serviceType);
			// Its outcome comes back to the request 13 case above.
			startActivityForResult(dbintent, 13);
		}
		break;

		// Same as 53, for the page opened by SettingsAssistConfirmListener.
		case 54: {
		    // サービスタイプ
		    serviceType = 10;

            // 認証のためActivity起動 
			final Intent dbintent = new Intent(mContext,
					CloudCertificationActivity.class);
			dbintent.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE,
					serviceType);
			startActivityForResult(dbintent, 13);
		}
		break;

        // Same again, on return from the guide page opened by AppDownloadGuideDialogListener or by
        // mode 3 below.
        case 55: {
            // サービスタイプ
            serviceType = 10;

            // 認証のためActivity起動 
            final Intent selekintent = new Intent(mContext,
                    CloudCertificationActivity.class);
            selekintent.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE,
                    serviceType);
            startActivityForResult(selekintent, 13);
        } break;
        
		// Clears the data save box flag and both stored box ids; a failed commit throws
		// PreferenceCommitException before either id is cleared.
		case 56: {
		    if (PreferenceUtil.getPreferences(getApplicationContext()).
	                edit().remove("pref_is_data_save_box_on").commit() == false) {
	            throw new PreferenceCommitException();
	        }

	        BackupUtils.clearBoxDeviceId(getApplicationContext());
	        BackupUtils.clearBoxAccountId(getApplicationContext());
        }
        break;

        case 57: {
            // The mode comes from the result data of CsConfirmDataSaveBoxActivity; -1 when absent,
            // which falls to default and does nothing.
            switch (data.getIntExtra("key_mode", -1)) {
            // Mode 1 opens the cloud settings page; its return arrives as request 53 and starts
            // certification.
            case 1: {
                // クラウド設定ページをブラウザで開く
                Uri uri = Uri.parse(mContext.getString(R.string.data_save_box_cloud_settings_url));
                Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                startActivityForResult(browserIntent, 53);
            }
                break;
            case 2:
                // Mode 2 proceeds only on RESULT_OK, while modes 1 and 3 open the browser whatever
                // the result code.
                if (resultCode == RESULT_OK) {
                    // サービスタイプ
                    serviceType = 10;

                    // 認証のためActivity起動 
                    final Intent bxintent = new Intent(mContext,
                            CloudCertificationActivity.class);
                    bxintent.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE,
                            serviceType);
                    startActivityForResult(bxintent, 13);
                }
                break;
            // Mode 3 opens the service guide page; its return arrives as request 55 and starts
            // certification.
            case 3: {
                // サービス案内ページをブラウザで開く
                Uri uri = Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox");
                Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                startActivityForResult(browserIntent, 55);
            }
                break;
            default:
                break;
            }
        }
        break;
        
		default: {
			break;
		}
		}

		// Every request, handled above or not, is also passed on to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

    // ---------------------------------------------------------------------
    // private メソッド
    // ---------------------------------------------------------------------

	/**
	 * サービスの選択番号からストレージタイプを解決する。
	 * 
	 * @param serviceNo サービス選択番号
	 * @param encryptFormat 暗号フォーマット
	 */
	private int resolveStorageType(int serviceNo, int encryptFormat) {
        // Starts from the selection number, so any pair not listed below is returned unchanged;
        // e.g. (1, 4) gives 9, (10, 3) gives 11 and (10, 2) stays 10.
        int storageType = serviceNo;
        if (serviceNo == 1
                && encryptFormat == 2) {
            storageType = 8;
        } else if (serviceNo == 1
                && encryptFormat == 4) {
            storageType = 9;
        } else if (serviceNo == 10
                && encryptFormat == 3) {
            storageType = 11;
        }
        
        return storageType;
    }

    @Override
    protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
        MessageDialog dialog;
        
        // Each dialog built in this switch is non-cancelable, so one of its buttons must be
        // pressed; ids not listed go to the base class.
        switch (id) {
        case 14: // ストレージサービスが選択されていないことに対する警告ダイアログ
            // 警告ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_storage_no_selected);
            dialog.setPositiveButton(R.string.button_ok,
                    new StorageRequiredDialogListener(this));
            break;
            
        case 69: // データ保存箱問題 その他エラーダイアログ
            // 警告ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_error_data_save_box_other);
            // Close finishes the list through ErrorDialogCloseListener; it is the only dialog here
            // whose button closes the list.
            dialog.setPositiveButton(R.string.button_close,
                    new ErrorDialogCloseListener(this));
            break;
            
        case 71:
            // 警告ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_not_cloud_settings);
            // A null listener makes Back a plain dismissal, which leaves the list open.
            dialog.setNegativeButton(R.string.word_back, null);
            dialog.setPositiveButton(R.string.button_continue,
                    new ContinueSetupDialogListener(this));
            break;
            
        case 72:
            // 警告ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_data_save_box_app_download_guide);
            // OK opens the guide page, and its return as request 55 starts certification of type
            // 10.
            dialog.setPositiveButton(R.string.button_ok,
                    new AppDownloadGuideDialogListener(this));
            break;
            
        case 74:
            // 警告ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_data_save_box_settings_assist);
            // OK opens the cloud settings page with request 53.
            dialog.setPositiveButton(R.string.button_ok,
                    new SettingsAssistDialogListener(this));
            break;
            
        case 79:
            // 警告ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_data_save_box_settings_assist);
            // Same message and page as 74; the two differ only in the request code of the return,
            // 53 or 54, and both lead to the same certification.
            dialog.setPositiveButton(R.string.button_ok,
                    new SettingsAssistConfirmListener(this));
            break;
            
        case 80:
            // 警告ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_not_enabled_any_browsers);
            // A null listener: OK only dismisses the error.
            dialog.setPositiveButton(R.string.button_ok, null);
            break;

        case 120:
            // 警告ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_datastoragebox_add_failed);
            // Shown by the data save box row when hasDataboxAccount finds an account already
            // added.
            dialog.setPositiveButton(R.string.button_ok, null);
            break;
            
        default:
            dialog = super.onCreateMessageDialog(id, args);
            break;
        }
        
        return dialog;
    }

    @Override
    protected MessageDialog onCreateInformationDialog(int id, Bundle args) {
        MessageDialog dialog;
        
        switch (id) {
        // Shown by the data save box row when the settings app's version code cannot be read;
        // closing it keeps the list open.
        case 77:
            // データ保存箱の使い方ダイアログ
            dialog = new MessageDialog();
            dialog.setCancelable(false);
            dialog.setMessage(R.string.message_how_to_use_data_save_box);
            dialog.setNegativeButton(R.string.button_close,
                    new HowToUseDialogCloseListener(this));
            break;
            
        default:
            dialog = super.onCreateInformationDialog(id, args);
            break;
        }
        
        return dialog;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }
    

    /**
     * データ保存箱アカウントあるかどうかをチェックする.
     * 
     * @return データ保存箱アカウントの有無 ある:true/ なし:false
     */
    final boolean hasDataboxAccount() {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor c = null;
        CredentialInfo auth;
        try {
            final JsCloudClient client = new JsCloudClient(
                    getApplicationContext());
            // Credential preferences are loaded without a refresh before getExtCredentials is
            // read.
            client.getAuthPreferences(JsCloudServerClient.REFRESH_FLG_UNNECESSARY, true);

            final Map<String, CredentialInfo> authInfos = 
                JsCloudClient.getExtCredentials();
            // Reads the service id of each row in the priority table, ordered by priority; the ids
            // are looked up in the credential map as decimal strings.
            c = db.query("t_backup_cloud_storage_priority", 
                    new String[] {
                        BackupCloudStoragePriorityColumns.SERVICE_ID.name
                    }, 
                    null, null, null, null, 
                    BackupCloudStoragePriorityColumns.PRIORITY.name);
            // Returns true at the first service whose credential has the service type
            // "com.databox". Ids without a credential are skipped, and an empty table gives false.
            while (c.moveToNext()) {
                auth = authInfos.get(
                        String.valueOf(
                                c.getLong(
                                        c.getColumnIndex(
                                                BackupCloudStoragePriorityColumns.SERVICE_ID.name))));
                if (auth != null && StringUtil.equals(auth.serviceType, "com.databox")) {
                    return true;
                }
            }
        } finally {
            // The cursor is also closed when the early return or an exception leaves the loop.
            if (c != null) {
                c.close();
            }
        }
        
        return false;
    }

    /** Starts the certification of a cloud service; its result comes back as request 13. */
    final void certify(int type) {
        // serviceType must be set before launching, because the request 13 result reads it to
        // report the storage type.
        serviceType = type;
        final Intent intent = new Intent(mContext, CloudCertificationActivity.class);
        intent.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE, serviceType);
        startActivityForResult(intent, 13);
    }

    /**
     * The data save box: an account already added fails (120); otherwise the confirmation of
     * CsConfirmDataSaveBoxActivity (request 57) in the mode the installed cloud-settings app
     * calls for, or the how-to (77) when it is not installed.
     */
    static final class DataSaveBoxClickListener2 implements View.OnClickListener {
        private final CsBackupCloudListDialogActivity activity;

        DataSaveBoxClickListener2(CsBackupCloudListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // An existing data save box account ends the click here with error 120, before any
            // version check.
            if (activity.hasDataboxAccount()) {
                activity.showMessageDialog(120);
                return;
            }
            Intent intent = new Intent(activity.getApplicationContext(), CsConfirmDataSaveBoxActivity.class);
            // When a version up is required, mode 2 with error_code true is sent and the installed
            // version is not looked up.
            if (PreferenceUtil.isDataSaveBoxVersionUpRequired(activity.mContext)) {
                intent.putExtra("key_mode", 2);
                intent.putExtra("error_code", true);
                activity.startActivityForResult(intent, 57);
                return;
            }
            // null means the version code could not be obtained, which leads to the how-to dialog.
            // Otherwise 101 or higher sends mode 3; e.g. 100 sends mode 1.
            Integer versionCode = ContextUtils.getCloudSetVersionCode(activity.mContext);
            if (versionCode == null) {
                activity.showInformationDialog(77, null);
            } else {
                intent.putExtra("key_mode", versionCode.intValue() >= 101 ? 3 : 1);
                activity.startActivityForResult(intent, 57);
            }
        }
    }

    static final class DropboxClickListener implements View.OnClickListener {
        private final CsBackupCloudListDialogActivity activity;

        DropboxClickListener(CsBackupCloudListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Type 4; request 13 later sends this type back to the caller as storage_type.
            activity.certify(4);
        }
    }

    static final class GoogleDriveClickListener implements View.OnClickListener {
        private final CsBackupCloudListDialogActivity activity;

        GoogleDriveClickListener(CsBackupCloudListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.certify(7);
        }
    }

    static final class SugarSyncClickListener implements View.OnClickListener {
        private final CsBackupCloudListDialogActivity activity;

        SugarSyncClickListener(CsBackupCloudListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.certify(5);
        }
    }

    /** Closes the list without a result. */
    static final class CloseButtonClickListener extends FinishActivityClickListener {
        CloseButtonClickListener(CsBackupCloudListDialogActivity activity) {
            super(activity);
        }
    }

    /** No storage selected: the list stays open for a choice. */
    static final class StorageRequiredDialogListener implements BaseActivity.OnDialogButtonClickListener {
        StorageRequiredDialogListener(CsBackupCloudListDialogActivity activity) {
        }

        @Override
        public void onClick() {
        }
    }

    /** Another data save box error: the list closes. */
    static final class ErrorDialogCloseListener extends FinishActivityDialogListener {
        ErrorDialogCloseListener(CsBackupCloudListDialogActivity activity) {
            super(activity);
        }
    }

    /** Continue without the cloud settings: certification of the data save box. */
    static final class ContinueSetupDialogListener implements BaseActivity.OnDialogButtonClickListener {
        private final CsBackupCloudListDialogActivity activity;

        ContinueSetupDialogListener(CsBackupCloudListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            activity.certify(10);
        }
    }

    /** The app's download guide in the browser; coming back starts the certification (55). */
    static final class AppDownloadGuideDialogListener implements BaseActivity.OnDialogButtonClickListener {
        private final CsBackupCloudListDialogActivity activity;

        AppDownloadGuideDialogListener(CsBackupCloudListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox")), 55);
        }
    }

    /** The cloud settings page in the browser; coming back starts the certification (53). */
    static final class SettingsAssistDialogListener implements BaseActivity.OnDialogButtonClickListener {
        private final CsBackupCloudListDialogActivity activity;

        SettingsAssistDialogListener(CsBackupCloudListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.data_save_box_cloud_settings_url))), 53);
        }
    }

    /** The same page; coming back starts the certification (54). */
    static final class SettingsAssistConfirmListener implements BaseActivity.OnDialogButtonClickListener {
        private final CsBackupCloudListDialogActivity activity;

        SettingsAssistConfirmListener(CsBackupCloudListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.data_save_box_cloud_settings_url))), 54);
        }
    }

    /** Closing the how-to leaves the list open. */
    static final class HowToUseDialogCloseListener implements BaseActivity.OnDialogButtonClickListener {
        HowToUseDialogCloseListener(CsBackupCloudListDialogActivity activity) {
        }

        @Override
        public void onClick() {
        }
    }
}
