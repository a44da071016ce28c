/*
 * Shows one stored cloud service's account name and remaining quota, and lets the user delete it.
 * onCreate reads the CloudServiceItem and its list position from the launching Intent. The delete
 * button and request 56 both run DeleteServiceTask, which calls deleteService in the background.
 * deleteService reloads credentials with a refresh and removes a "com.databox" account from
 * CloudAccountStore. If that account is the active box account, it clears the box settings, then
 * deletes the service on the server. On success the caller gets the position back with RESULT_OK;
 * on failure dialog 118 keeps the screen open.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.co.milarix.backup.CloudServiceItem;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.account.CloudAccountStore;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.backup.util.StringUtil;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.util.PreferenceUtil;

/**
 * 外部クラウドバックアップストレージ利用情報
 */
public class CsBackupCloudModifyActivity extends CustomBaseActivity {

    // -------------------------------------------------------------------------
    // private フィールド
    // -------------------------------------------------------------------------
    // ストレージ状態
    CloudServiceItem storageState;
    /**
     * Row position in the caller's list, -1 when absent; it is only echoed back after a successful
     * delete.
     */
    int adapterPosition;

	/** 戻るボタン */
    private Button backButton;

    /** 削除ボタン */
    private Button deleteButton;
    
    /** アカウント名 */
    private TextView accountNameText;

    /** 空き容量 / 総容量 */
    private TextView quotaInfoText;
    
	/** ダイアログフラグメント */
    JSDialogFragment dialogFragment = null;

    // -------------------------------------------------------------------------
    // protected メソッド
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // コンテントビューの設定
        setContentView(R.layout.dialog_cloud_modify);

        // ストレージ状態の取得
        storageState = (CloudServiceItem) getIntent().getSerializableExtra("extra_storage_state");
        adapterPosition = getIntent().getIntExtra("extra_adapter_position", -1);

		// 戻るボタン
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackButtonClickListener(this));

		// 削除ボタン
		deleteButton = (Button) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new DeleteButtonClickListener(this));

		// アカウント名の表示
		accountNameText = (TextView) findViewById(R.id.txt_account_name);
		// storageState is used without a null check, so the caller must send extra_storage_state.
		accountNameText.setText(storageState.getAccountName());

		// 空き容量 / 総容量の表示
		quotaInfoText = (TextView) findViewById(R.id.txt_quota_info);


		// For "com.databox" the label switches to free space and only the free space is shown.
		// Other services show free and total.
		if ("com.databox".equals(storageState.getServiceType())) {
		    // データ保存箱の場合は空き容量のみ表示する
		    TextView freeSpaceText = (TextView) findViewById(R.id.txt_free_space);
		    freeSpaceText.setText(R.string.label_free_space); 
		    // Free space is total minus used; e.g. total 5000 and used 1200 give 3800 before
		    // BackupUtils.formatFileSize formats it.
		    quotaInfoText.setText(BackupUtils.formatFileSize(storageState.getTotalQuota() - storageState.getUsedQuota()));

		} else {
		    quotaInfoText.setText(formatQuotaText(storageState.getTotalQuota(), storageState.getUsedQuota()));
		}
	}

	/**
	 * 容量情報のフォーマット。
	 */
    private String formatQuotaText(long total, long used) {
        final StringBuffer quotaText = new StringBuffer();
        // Builds free, File.separator, then total; e.g. total 5000 and used 1200 give the
        // formatted 3800, the separator and the formatted 5000.
        quotaText.append(BackupUtils.formatFileSize(total - used));
        quotaText.append(File.separator);
        quotaText.append(BackupUtils.formatFileSize(total));
        
        return quotaText.toString();
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }
    

    /**
     * サービスを削除する。
     */
    final boolean deleteService(final long serviceId) {
        final JsCloudClient client = new JsCloudClient(getApplicationContext());
        CloudAccountStore cloudAccountStore = new CloudAccountStore(getApplicationContext());
        
        try {
            // Credentials are loaded with REFRESH_FLG_EXECUTION here, while the account check in
            // the list dialog uses REFRESH_FLG_UNNECESSARY.
            client.getAuthPreferences(JsCloudServerClient.REFRESH_FLG_EXECUTION, true);
            
            final Map<String, CredentialInfo> authInfos =
                    JsCloudClient.getExtCredentials();
            // The active box account id is read first so it can be compared with the credential's
            // account name.
            final String storageAccount = BackupUtils.getBoxAccountId(mContext);
            
            CredentialInfo auth = authInfos.get(String.valueOf(serviceId));
            // Only a "com.databox" credential touches local state; other services, and ids with no
            // credential, go straight to the server delete.
            if (auth != null && 
                    "com.databox".equals(auth.serviceType)) {
                cloudAccountStore.removeAccount(auth.accountName);
                // Settings are cleared only when the removed account is the one in use; a failed
                // commit throws PreferenceCommitException before the ids are cleared.
                if (StringUtil.equals(auth.accountName, storageAccount)) {
                    if (PreferenceUtil.getPreferences(mContext).
                            edit().remove("pref_is_data_save_box_on").commit() == false) {
                        throw new PreferenceCommitException();
                    }
                    
                    BackupUtils.clearBoxAccountId(mContext);
                    BackupUtils.clearBoxDeviceId(mContext);
                }
            }
            
            // Runs after the local cleanup, so an IOException here returns false with the local
            // account already removed.
            client.serviceDelete(serviceId);
            
            return true;
        } catch (IOException e) {
            // An IOException from loading credentials or from the server delete reports failure,
            // which leads to dialog 118.
            return false;
        }
    }

    
    @Override
    protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
        MessageDialog dialog;

        switch (id) {
        case 118: 
            // エラーダイアログ
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_confirm);
            dialog.setMessage(R.string.message_delete_service_failed);
            // DeleteFailedDialogListener does nothing, so OK only dismisses the message.
            dialog.setPositiveButton(R.string.button_ok, new DeleteFailedDialogListener(this));
            break;

        default:
            dialog = super.onCreateMessageDialog(id, args);
            break;
        }

        return dialog;
    }
    
    @Override
    protected void onActivityResult(int requestCode,
    		int resultCode,
    		Intent data) {
    	switch (requestCode) {
    	case 56: // データ保存箱問題
    	    // データ保存箱削除
    	    new DeleteServiceTask(this).execute((Void) null);
    	    break;
    		
    	default:
    		break;
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

    /** Back closes the screen without a result. */
    static final class BackButtonClickListener extends FinishActivityClickListener {
        BackButtonClickListener(CsBackupCloudModifyActivity activity) {
            super(activity);
        }
    }

    static final class DeleteButtonClickListener implements View.OnClickListener {
        private final CsBackupCloudModifyActivity activity;

        DeleteButtonClickListener(CsBackupCloudModifyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            new DeleteServiceTask(activity).execute((Void) null);
        }
    }

    /**
     * Deletes the service off the main thread; the caller gets RESULT_OK with the row's
     * position, a failure shows dialog 118.
     */
    static final class DeleteServiceTask extends AsyncTask<Void, Void, Boolean> {
        private final CsBackupCloudModifyActivity activity;

        DeleteServiceTask(CsBackupCloudModifyActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread, with the service id of the item read in onCreate.
            return activity.deleteService(activity.storageState.getServiceId());
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // deleteService returns only true or false, so the unboxing here never meets null.
            if (deleted) {
                Intent data = new Intent();
                data.putExtra("extra_adapter_position", activity.adapterPosition);
                activity.setResult(RESULT_OK, data);
                activity.finish();
            } else {
                activity.showMessageDialog(118);
            }
        }
    }

    /** The deletion failed: the service stays, and so does this screen. */
    static final class DeleteFailedDialogListener implements BaseActivity.OnDialogButtonClickListener {
        DeleteFailedDialogListener(CsBackupCloudModifyActivity activity) {
        }

        @Override
        public void onClick() {
        }
    }
}
