/*
 * Offers to set up automatic backup: the user can open the schedule menu, choose a cloud backup
 * location and run the setup, or leave. Choosing a location (request 2) starts SetupTask in the
 * background. SetupTask calls prepareAutoBackup for each linked cloud service and then saves one
 * scheduled backup inside a single database transaction. A finished schedule menu (request 72) and
 * a successful SetupTask both show the success toast, set RESULT_OK and close. A failed SetupTask
 * shows the failure toast and leaves the screen open.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Intent;
import android.os.AsyncTask;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.AutoBackupUtil;
import jp.co.milarix.backup.util.AutoUploadUtil;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.MetaUtils;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

public class CsAutoBackupConductorActivity extends CustomBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_backup_conductor);
		BackupApplication.setJs3Mode(false);
		initButtons();
	}

	@Override
	protected void onDestroy() {
		LocalMediaHelper.dispose();
		super.onDestroy();
		// This pairs with setJs3Mode(false) in onCreate and runs after super.onDestroy.
		BackupApplication.setJs3Mode(false);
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
		// Handled codes stop here and only unknown codes go to super; a cancelled result on 2 or
		// 72 leaves the screen open.
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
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
	 * Fetches the metadata list for the cloud id. No metadata, or metadata whose data and file
	 * lists are missing or empty, counts as empty. Exceptions from the client reach the caller.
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
	 * Returns true at once when the cloud already holds data, and false when that check throws.
	 * For an empty cloud it rebuilds the metadata in the local database under the database name
	 * resolved for this cloud id. It then uploads that metadata for every user id in the external
	 * credentials. Any exception on the way returns false.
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
			MetaUtils.recreateMeta(
				db,
				BackupDatabaseNameResolver.getDatabaseName(
						cloudId,
						getApplicationContext()),
				String.valueOf(cloudId));
			
			JsCloudClient cloudClient = new JsCloudClient(mContext);
			// Runs before getExtCredentials, whose key set gives the user ids the metadata is
			// uploaded for.
			cloudClient.getAuthPreferences(
					JsCloudServerClient.REFRESH_FLG_UNNECESSARY, true);
			Map<String, CredentialInfo> credentials = 
					JsCloudClient.getExtCredentials();
			
			Set<String> saveUserIdSet = credentials.keySet();
			MetaUtils.uploadMeta(
					getApplicationContext(),
					db,
					saveUserIdSet);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** 「詳細」: the schedule menu, set for auto backup (request 72). */
	static final class DetailClickListener implements View.OnClickListener {
		private final CsAutoBackupConductorActivity activity;

		DetailClickListener(CsAutoBackupConductorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsScheduleMenuActivity.class);
			intent.putExtra("CsScheduleMenuActivity.extra.EXTRA_AUTO_BACKUP_CONDUCTOR", true);
			activity.startActivityForResult(intent, 72);
		}
	}

	/** 「設定変更」: the backup location, cloud only (request 2), then the setup. */
	static final class SettingButtonClickListener implements View.OnClickListener {
		private final CsAutoBackupConductorActivity activity;

		SettingButtonClickListener(CsAutoBackupConductorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsBackupLocationDialogActivity.class);
			intent.putExtra("key_mode", "forced_select_cloud");
			intent.putExtra("storage_type", 14);
			activity.startActivityForResult(intent, 2);
		}
	}

	/** 「あとで設定」: closes without setting anything. */
	static final class NotSetClickListener implements View.OnClickListener {
		private final CsAutoBackupConductorActivity activity;

		NotSetClickListener(CsAutoBackupConductorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * Sets up the auto backup to the cloud: each cloud service with no data yet gets this phone's
	 * backup metadata, then a weekly schedule on today's weekday, between 2:00 and 4:58, is saved.
	 */
	static final class SetupTask extends AsyncTask<Void, Void, Boolean> {
		private final CsAutoBackupConductorActivity activity;

		SetupTask(CsAutoBackupConductorActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Services with a null serviceId are skipped. The first service that fails to
				// prepare ends the task with false before the schedule database is touched.
				for (AuthPreference preference : MultiCloudUtil2.fetchAuthPreferences(activity.mContext, true)) {
					if (preference.serviceId != null && !activity.prepareAutoBackup(preference.serviceId)) {
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}
			SQLiteDatabase db = DatabaseProvider.getDatabaseHelper(false).getWritableDatabase();
			db.beginTransaction();
			// All schedule steps share one transaction: returning false for a missing backup id
			// ends it without setTransactionSuccessful, so none of the steps are kept.
			try {
				Long backupId = AutoBackupUtil.createBackup(activity.mContext, db, 14);
				if (backupId == null) {
					return false;
				}
				// Holds one weekday, today's, converted from Calendar's numbering by
				// EventRecurrence.calendarDay2Day; time.monthDay below passes today's day of the
				// month.
				int[] dayOfWeek = { EventRecurrence.calendarDay2Day(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) };
				Time time = new Time();
				time.setToNow();
				Random random = new Random(System.currentTimeMillis());
				AutoBackupUtil.deleteBackup(activity.mContext, db, backupId);
				AutoBackupUtil.renameBackup(db, backupId, activity.getString(R.string.word_schedule_backup));
				// Example: nextInt(3) giving 1 and nextInt(59) giving 30 pass 3 and 30.
				AutoBackupUtil.saveSchedule(activity.mContext, db, null, backupId, "",
						AutoUploadUtil.AutoUploadConfig.getInitializedConfig(14), 5, dayOfWeek,
						2 + random.nextInt(3), random.nextInt(59), time.monthDay,
						AutoBackupUtil.UploadSettings.loadSettings(activity.mContext, 14));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; on failure only the toast is shown and the screen stays open.
			if (result) {
				activity.showSetSuccessToast();
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				activity.showSetFailureToast();
			}
		}
	}
}
