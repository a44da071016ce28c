package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Map;
import java.util.Set;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.MetaUtils;
import jp.co.milarix.backup.util.ResourceCleaner;

/**
 * Offers to set up auto backup now, later, or with details. Finishes with RESULT_OK only after the
 * settings screen (request 72) returns OK.
 */
public class CsAutoBackupConductorActivity extends CustomBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_backup_conductor);
		BackupApplication.beginScreen(false);
		initButtons();
	}

	@Override
	protected void onDestroy() {
		ResourceCleaner.release();
		super.onDestroy();
		// This pairs with beginScreen(false) in onCreate and runs after super.onDestroy.
		BackupApplication.endScreen();
	}

	private void initButtons() {
		// 「詳細」
		Button btnDetail = (Button) findViewById(R.id.btn_detail);
		btnDetail.setVisibility(
				getIntent().getBooleanExtra("CsAutoBackupConductorActivity.extra.DETAIL_BUTTON_VISIBLE", false) ?
						View.VISIBLE : View.GONE);
		btnDetail.setOnClickListener(new DetailClickListener(this));
		
		// 「設定変更」
		((Button) findViewById(R.id.btn_setting)).setOnClickListener(
				new SettingButtonClickListener(this));
		
		// 「あとで設定」
		((Button) findViewById(R.id.btn_not_set)).setOnClickListener(
				new NotSetClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				// Only an OK from request 2 starts the setup task.
				new SetupTask(this).execute();
			}
			break;
			
		case 72:
			if (resultCode == RESULT_OK) {
				showSetSuccessToast();
				setResult(RESULT_OK);
				finish();
			}
			break;
			
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	final void showSetSuccessToast() {
		Toast.makeText(
				getApplicationContext(),
				R.string.message_auto_backup_set_success, 
				Toast.LENGTH_LONG)
		.show();
	}
	
	final void showSetFailureToast() {
		Toast.makeText(
				getApplicationContext(),
				R.string.message_auto_backup_set_failure, 
				Toast.LENGTH_LONG)
		.show();
	}
	
	/**
	 * A null meta result, or null or empty data and file lists, all count as empty. Exceptions
	 * from the client propagate to the caller.
	 */
	private boolean isCloudDataEmpty(long cloudId) {
		JsCloudClient client = new JsCloudClient(getApplicationContext());
		MetaData metaData = client.getMetaList(cloudId, 0);
		if (metaData == null) {
			return true;
		}
		boolean isEmpty = true;
		if (metaData.dataList != null && metaData.dataList.size() > 0) {
			isEmpty = false;
		} else if (metaData.fileList != null && metaData.fileList.size() > 0) {
			isEmpty = false;
		}
		return isEmpty;
	}
	
	/**
	 * Returns true without writing anything when the cloud already holds data. When it is empty,
	 * meta info is saved for the resolved database name, and then meta info for the credential
	 * user IDs is removed. Any exception yields false.
	 */
	private boolean prepareAutoBackup(Long cloudId) {
		try {
			if (!isCloudDataEmpty(cloudId)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		
		SQLiteDatabase db = DatabaseProvider.getDatabaseHelper(false).getWritableDatabase();
		try {
			//METAを登録
			MetaUtils.saveMetaInfo(
				db,
				BackupDatabaseNameResolver.resolveName(
						cloudId,
						getApplicationContext()),
				String.valueOf(cloudId));
			
			JsCloudClient cloudClient = new JsCloudClient(mContext);
			// This is called before the credential map is read; a null map throws and returns
			// false.
			cloudClient.getAuthPreferences(
					1, true);
			Map<String, CredentialInfo> credentials = 
					JsCloudClient.getExtCredentials();
			
			Set<String> saveUserIdSet = credentials.keySet();
			MetaUtils.removeMetaInfo(
					getApplicationContext(),
					db,
					saveUserIdSet);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
