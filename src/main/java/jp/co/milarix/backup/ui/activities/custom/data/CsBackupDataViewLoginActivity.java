/*
 * Lets the user pick a cloud service to certify for the data view, and returns RESULT_OK once
 * CloudCertificationActivity reports success. Three buttons start a certification directly with a
 * service type. The fourth goes through a confirmation or a browser page first, and the steps that
 * come back lead to a certification with service type 10. The request codes mark steps: every
 * certification returns under ACTIVITY_CERTIFY_SUGARSYNC, and the other codes tell which browser
 * page or confirmation has returned.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.CloudCertificationActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CsConfirmDataSaveBoxActivity;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.util.PreferenceUtil;

public class CsBackupDataViewLoginActivity extends CustomBaseActivity {
	
	private static final int DIALOG_DATA_SAVE_BOX_OTHER = 69;
	private static final int DIALOG_SETTINGS_ASSIST = 79;
	private static final int DIALOG_NOT_ENABLED_ANY_BROWSERS = 80;

	/**
	 * ACTIVITY_CERTIFY_DROPBOX and ACTIVITY_CERTIFY_GOOGLE_DRIVE mark returns from browser pages,
	 * ACTIVITY_CERTIFY_BOX from the confirmation, and ACTIVITY_CERTIFY_SUGARSYNC from any
	 * certification.
	 */
	private static final int ACTIVITY_CERTIFY_DROPBOX = 53;
	private static final int ACTIVITY_CERTIFY_GOOGLE_DRIVE = 55;
	private static final int ACTIVITY_CERTIFY_BOX = 57;
	private static final int ACTIVITY_CERTIFY_SUGARSYNC = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cs_backup_data_view_login);

		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_CERTIFY_DROPBOX:
			// A return from the cloud settings page starts a certification with service type 10,
			// whatever the result.
			Intent certifyIntent1 = new Intent(mContext, CloudCertificationActivity.class);
			certifyIntent1.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE, 10);
			startActivityForResult(certifyIntent1, ACTIVITY_CERTIFY_SUGARSYNC);
			break;
		case ACTIVITY_CERTIFY_GOOGLE_DRIVE:
			// The return from the page opened for mode 3 does the same.
			Intent certifyIntent2 = new Intent(mContext, CloudCertificationActivity.class);
			certifyIntent2.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE, 10);
			startActivityForResult(certifyIntent2, ACTIVITY_CERTIFY_SUGARSYNC);
			break;
		case ACTIVITY_CERTIFY_BOX:
			// The mode is read from the intent the confirmation returns, which is assumed to be
			// present; it picks the next step.
			switch (data.getIntExtra("key_mode", -1)) {
			case 1:
				// Mode 1 opens the cloud settings page in a browser, and its return lands in the
				// ACTIVITY_CERTIFY_DROPBOX case.
				Uri settingsUri = Uri.parse(mContext.getString(R.string.data_save_box_cloud_settings_url));
				Intent settingsIntent = new Intent(Intent.ACTION_VIEW, settingsUri);
				startActivityForResult(settingsIntent, ACTIVITY_CERTIFY_DROPBOX);
				break;
			case 2:
				// Mode 2 starts the certification only if the confirmation ended with RESULT_OK.
				if (resultCode == RESULT_OK) {
					Intent certifyIntent3 = new Intent(mContext, CloudCertificationActivity.class);
					certifyIntent3.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE, 10);
					startActivityForResult(certifyIntent3, ACTIVITY_CERTIFY_SUGARSYNC);
				}
				break;
			case 3:
				// Mode 3 opens a fixed download page, and its return lands in the
				// ACTIVITY_CERTIFY_GOOGLE_DRIVE case.
				Uri downloadUri = Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox");
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW, downloadUri);
				startActivityForResult(downloadIntent, ACTIVITY_CERTIFY_GOOGLE_DRIVE);
				break;
			}
			// Any other mode, such as -1 when the extra is missing, starts nothing; the base class
			// still receives this result.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case ACTIVITY_CERTIFY_SUGARSYNC:
			// A failed or cancelled certification keeps this screen open, so another service can
			// be tried.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle bundle) {
		MessageDialog messageDialog;
		switch (id) {
		case DIALOG_DATA_SAVE_BOX_OTHER:
			messageDialog = new MessageDialog();
			messageDialog.setCancelable(false);
			messageDialog.setTitle(R.string.title_error);
			messageDialog.setMessage(R.string.message_error_data_save_box_other);
			messageDialog.setPositiveButton(R.string.button_close);
			break;
		case DIALOG_SETTINGS_ASSIST:
			messageDialog = new MessageDialog();
			messageDialog.setCancelable(false);
			messageDialog.setTitle(R.string.title_confirm);
			messageDialog.setMessage(R.string.message_data_save_box_settings_assist);
			// Only this dialog's OK does more than close: it opens the settings page through
			// SettingsAssistOkListener.
			messageDialog.setPositiveButton(R.string.button_ok, new SettingsAssistOkListener(this));
			break;
		case DIALOG_NOT_ENABLED_ANY_BROWSERS:
			messageDialog = new MessageDialog();
			messageDialog.setCancelable(false);
			messageDialog.setTitle(R.string.title_error);
			messageDialog.setMessage(R.string.message_not_enabled_any_browsers);
			messageDialog.setPositiveButton(R.string.button_ok);
			break;
		default:
			messageDialog = super.onCreateMessageDialog(id, bundle);
			break;
		}

		return messageDialog;
	}

	private void initViews() {
		((Button)findViewById(R.id.btn_login_dropbox)).setOnClickListener(new DropboxLoginClickListener(this));
		((Button)findViewById(R.id.btn_login_google_drive)).setOnClickListener(new GoogleDriveLoginClickListener(this));
		((Button)findViewById(R.id.btn_login_sugarsync)).setOnClickListener(new SugarSyncLoginClickListener(this));
		((Button)findViewById(R.id.btn_login_data_save_box)).setOnClickListener(new DataSaveBoxLoginClickListener(this));
	}

	/** Starts the certification of the cloud service {@code serviceType}. */
	final void certify(int serviceType) {
		Intent intent = new Intent(mContext, CloudCertificationActivity.class);
		intent.putExtra(CloudCertificationActivity.EXTRA_SERVICE_TYPE, serviceType);
		// Every certification returns under this one code, whatever the service type.
		startActivityForResult(intent, ACTIVITY_CERTIFY_SUGARSYNC);
	}

	static final class DropboxLoginClickListener implements View.OnClickListener {
		private final CsBackupDataViewLoginActivity activity;

		DropboxLoginClickListener(CsBackupDataViewLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.certify(4);
		}
	}

	static final class GoogleDriveLoginClickListener implements View.OnClickListener {
		private final CsBackupDataViewLoginActivity activity;

		GoogleDriveLoginClickListener(CsBackupDataViewLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.certify(7);
		}
	}

	static final class SugarSyncLoginClickListener implements View.OnClickListener {
		private final CsBackupDataViewLoginActivity activity;

		SugarSyncLoginClickListener(CsBackupDataViewLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.certify(5);
		}
	}

	/**
	 * The data save box: the confirmation (CsConfirmDataSaveBoxActivity) in the mode the
	 * installed cloud-settings app calls for, or the settings assist (79) when it is not there.
	 */
	static final class DataSaveBoxLoginClickListener implements View.OnClickListener {
		private final CsBackupDataViewLoginActivity activity;

		DataSaveBoxLoginClickListener(CsBackupDataViewLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.getApplicationContext(), CsConfirmDataSaveBoxActivity.class);
			// When a version-up is required, the confirmation gets mode 2 with error_code set, and
			// the installed version is not checked.
			if (PreferenceUtil.isDataSaveBoxVersionUpRequired(activity.mContext)) {
				intent.putExtra("key_mode", 2);
				intent.putExtra("error_code", true);
				activity.startActivityForResult(intent, ACTIVITY_CERTIFY_BOX);
				return;
			}
			Integer versionCode = ContextUtils.getCloudSetVersionCode(activity.mContext);
			if (versionCode == null) {
				activity.showMessageDialog(DIALOG_SETTINGS_ASSIST);
			} else {
				// A version code of 101 or higher gives mode 3 and a lower one gives mode 1; for
				// example, 100 gives 1 and 101 gives 3.
				intent.putExtra("key_mode", versionCode.intValue() >= 101 ? 3 : 1);
				activity.startActivityForResult(intent, ACTIVITY_CERTIFY_BOX);
			}
		}
	}

	/** The cloud settings page in the browser; coming back starts the certification. */
	static final class SettingsAssistOkListener implements OnDialogButtonClickListener {
		private final CsBackupDataViewLoginActivity activity;

		SettingsAssistOkListener(CsBackupDataViewLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			try {
				// If no app can show the URL, ActivityNotFoundException leads to the no-browser
				// dialog instead.
				activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
						Uri.parse(activity.getString(R.string.data_save_box_cloud_settings_url))), ACTIVITY_CERTIFY_DROPBOX);
			} catch (ActivityNotFoundException e) {
				activity.showMessageDialog(DIALOG_NOT_ENABLED_ANY_BROWSERS);
			}
		}
	}
}
