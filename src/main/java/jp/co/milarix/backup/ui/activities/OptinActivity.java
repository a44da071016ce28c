/*
 * Asks the user to opt in to crash logs and analytics. Cancel records disagreement and switches
 * off CrashReporter and GoogleAnalyticsHelper; OK records agreement and switches both on. Each
 * choice finishes with RESULT_CANCELED or RESULT_OK and shows a long toast describing the outcome.
 */
package jp.co.milarix.backup.ui.activities;

import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.AppUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.view.Window;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.StorageUtil;

public class OptinActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, hence this
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルバーなし
		
		setContentView(R.layout.optin_agreement);
		
		String title = getString(R.string.title_optin_agreement);
		// Unlike the consent screen, the text comes from a single asset file, named by AppUtil
		// from the key optinAgreement.
		String consentEasyTransferString = BackupUtils.readAssetText(getAssets(),
				"consent/" + AppUtil.getConsentFileName(mContext, "optinAgreement"));
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.txt_consent_agreement))
				.setText(consentEasyTransferString);

		Button okButton = (Button) findViewById(R.id.btn_ok);
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void applyTheme() {
		// The custom-mode theme applies only when this screen is not shown as a dialog; as a
		// dialog it keeps the base theme.
		if (!isDialogActivity()) {
			setTheme(R.style.JSBackupCustomModeTheme);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_cancel:
			// The stored choice is written before both reporters are switched, so the two stay in
			// step.
			AgreementManager.CRASHLOG_KPI.disagree(this);
			CrashReporter.setEnabled(false);
			GoogleAnalyticsHelper.setEnabled(false);
			
			setResult(RESULT_CANCELED);
			finish();
			// The toast is shown after finish(), so it stays on screen after the activity closes.
			Toast.makeText(this, getString(R.string.message_optin_agreement_not_apply), Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_ok:
			AgreementManager.CRASHLOG_KPI.agree(this);
			CrashReporter.setEnabled(true);
			GoogleAnalyticsHelper.setEnabled(true);
			
			setResult(RESULT_OK);
			finish();
			Toast.makeText(this, getString(R.string.message_optin_agreement_apply), Toast.LENGTH_LONG).show();
			break;
		}
	}
}
