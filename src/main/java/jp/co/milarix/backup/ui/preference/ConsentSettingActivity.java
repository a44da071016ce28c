/*
 * Shows the consent settings from pref_consent: a cloud-server check box and an opt-in check box,
 * whose shown state is kept in step with AgreementManager. A tap that ticks either box starts an
 * agreement screen (request codes 5 and 42), and its result decides whether the tick stays. A tap
 * that clears the cloud box asks for confirmation, and the dialog listeners then withdraw the
 * consent or tick the box again. A tap that clears the opt-in box withdraws that consent at once.
 */
package jp.co.milarix.backup.ui.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.AgreementDialogActivity;
import jp.co.milarix.backup.ui.activities.OptinActivity;

public class ConsentSettingActivity extends PreferenceActivity implements OnPreferenceChangeListener {
	
	private static final String TAG = ConsentSettingActivity.class.getSimpleName();
	
	/**
	 * Package-visible so the static dialog listeners can set its checked state.
	 */
	CheckBoxPreference cloudServerPreference;
	//オプトインのチェックボックス
	private CheckBoxPreference optinPreference;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 11) {
			// onTouchisFinishを無効
			setFinishOnTouchOutside(false);
		}

		addPreferencesFromResource(R.xml.pref_consent);
		cloudServerPreference = (CheckBoxPreference) findPreference("use_cloud_server");
		// オプトインのチェックボックス設定
		optinPreference = (CheckBoxPreference) findPreference("optin_agreement");
		// The checkboxes mirror the AgreementManager states rather than the stored preference values.
		optinPreference.setChecked(AgreementManager.CRASHLOG_KPI.isAgreed(this));
		cloudServerPreference.setChecked(AgreementManager.CLOUDMANAGER.isAgreed(this));
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false would veto any change routed to this listener.
		return false;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Stays true for the opt-in key, which skips the default handling; every other key gets
		// super's result.
		boolean ret = true;

		String key = preference.getKey();

		if (key.equals("use_cloud_server")) {
			// isChecked() here is the state after the tap, so true means the user has just ticked
			// the box.
			if (cloudServerPreference.isChecked()) {
				// The tick is undone until the agreement screen reports RESULT_OK at request code
				// 5.
				cloudServerPreference.setChecked(false);
				
				final Intent intent = new Intent(this,
						AgreementDialogActivity.class);
				// These flags bring an existing instance of the agreement screen forward instead
				// of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("extraType", "consentAgreementCloudManager");
				startActivityForResult(intent, 5);
			} else {
				// チェックを外すとアラート
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.title_confirm)
						.setMessage(R.string.message_confirm_delete_cloud)
						.setPositiveButton(R.string.button_delete, new ConfirmDeleteListener(this))
						.setNegativeButton(R.string.button_cancel, new CancelListener(this))
						.setCancelable(false)
						.create();
				alertDialog.show();
			}
		}
		// オプトインの規約のチェックボックス処理
		if ("optin_agreement".equals(key)) {
			if (optinPreference.isChecked()) {
				// オプトインの同意ダイアログを表示
			    startActivityForResult(new Intent(this, OptinActivity.class), 42);
			} else {
				// Clearing the opt-in box withdraws the consent immediately, without confirmation.
				AgreementManager.CRASHLOG_KPI.disagree(this);
				CharSequence text = this.getString(R.string.message_optin_agreement_not_apply);
				Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			    toast.show();
			}
		} else {
			ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5:
			// The box is ticked and consent recorded only on RESULT_OK; any other result leaves it
			// cleared.
			if (resultCode == RESULT_OK) {
				cloudServerPreference.setChecked(true);
				AgreementManager.CLOUDMANAGER.agree(this);
			} else {
				cloudServerPreference.setChecked(false);
			}
			break;
		case 42:
			// On RESULT_OK the box keeps the tick from the user's tap, so only a refusal needs
			// handling here.
			if (resultCode != RESULT_OK) {
				// 同意しなかった
				optinPreference.setChecked(false);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Dialog id 1 is a progress dialog that the user cannot dismiss with Back.
		case 1:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.title_connect_server);
			dialog.setMessage(getString(R.string.message_wait));
			dialog.setCancelable(false);
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	/** Deleting the cloud consent withdraws it; the box stays cleared. */
	static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
		private final ConsentSettingActivity activity;

		ConfirmDeleteListener(ConsentSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The consent is withdrawn before the box is cleared, so the stored state changes even
			// if the dialog is already going away.
			AgreementManager.CLOUDMANAGER.disagree(activity);
			activity.cloudServerPreference.setChecked(false);
			dialog.dismiss();
		}
	}

	/** Cancelling keeps the consent, so the box is checked again. */
	static class CancelListener implements DialogInterface.OnClickListener {
		private final ConsentSettingActivity activity;

		CancelListener(ConsentSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The box was cleared by the tap, so cancelling must tick it again to match the
			// unchanged consent.
			activity.cloudServerPreference.setChecked(true);
			dialog.dismiss();
		}
	}
}
