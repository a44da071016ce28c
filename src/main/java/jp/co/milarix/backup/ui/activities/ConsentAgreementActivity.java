/*
 * Shows the consent agreement text and records consent on OK. OK saves the versions of both the
 * CONSENT and the JS3_EASYTRANSFER agreements, then finishes with RESULT_OK. Cancel finishes with
 * RESULT_CANCELED and saves nothing.
 */
package jp.co.milarix.backup.ui.activities;

import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.AppUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.StorageUtil;

public class ConsentAgreementActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consent_agreement);
		String title = getString(R.string.app_name) + " "
				+ getString(R.string.title_consent_agreement);
		// The text is the agreement file followed directly by the easy-transfer consent file. Both
		// are read from assets under consent/, with names chosen by AppUtil for this context.
		String consentEasyTransferString = BackupUtils.readAssetText(getAssets(),
				"consent/" + AppUtil.getConsentAgreementTextFileName(mContext)) +
				BackupUtils.readAssetText(getAssets(),
						"consent/" + AppUtil.getConsentFileName(mContext, "consentEasyTransfer"));
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.txt_consent_agreement))
				.setText(consentEasyTransferString);

		Button okButton = (Button) findViewById(R.id.btn_ok);
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_ok:
			// Both versions are saved before the result is set, so the caller can check them as
			// soon as the result arrives.
			AgreementVersion.CONSENT.saveVersion(this);
			AgreementVersion.JS3_EASYTRANSFER.saveVersion(this);

			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void applyTheme() {
	}

}
