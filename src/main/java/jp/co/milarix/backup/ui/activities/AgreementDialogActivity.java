/*
 * Shows a consent text for the agreement type passed in the "extraType" extra and records the
 * user's answer. onCreate loads the text from the "consent/" asset folder, takes the title either
 * from the "extraTitle" resource extra or from a type-based default, and hooks both buttons to
 * onClick. onClick maps the type to an AgreementManager, calls agree or disagree, and finishes
 * with RESULT_OK or RESULT_CANCELED. The back key is swallowed, so the screen can only be left
 * through a button.
 */
package jp.co.milarix.backup.ui.activities;

import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.AppUtil;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.StorageUtil;

public class AgreementDialogActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void applyTheme() {
		// The custom theme is set only when the activity is not in dialog mode.
		if (!isDialogActivity()) {
			setTheme(R.style.JSBackupCustomModeTheme);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.optin_agreement);
	    Intent intent = getIntent();
	    String type = intent.getStringExtra("extraType");
	    // Without a type there is nothing to show or record, so the activity ends as cancelled
	    // before its views are filled or its listeners set.
	    if (type == null) {
	    	setResult(RESULT_CANCELED);
	    	finish();
	    	return;
	    }
		String title = getString(getTitleResId(type));
	    String text = BackupUtils.readAssetText(getAssets(), "consent/" + AppUtil.getConsentFileName(mContext, type));
	    TextView titleTextView = (TextView)findViewById(R.id.title);
		// getIntExtra returns the default 0 when the extra is absent, so 0 means "use the type's
		// title"; any other value is used as a string resource id.
		if (intent.getIntExtra("extraTitle", 0) == 0) {
		    //タイトル設定
		    titleTextView.setText(title);
		} else {
		    titleTextView.setText(intent.getIntExtra("extraTitle", 0));
		}
	    //本文設定
	    TextView contentTextView = (TextView)findViewById(R.id.txt_consent_agreement);
	    contentTextView.setText(text);
	    //ボタン設定
	    Button okButton = (Button)findViewById(R.id.btn_ok);
	    okButton.setOnClickListener(this);
	    Button ngButton = (Button)findViewById(R.id.btn_cancel);
	    ngButton.setOnClickListener(this);
	    if (type.equals("consentAgreementCloudManager")) {
	    	okButton.setText(R.string.button_use);
	    	ngButton.setText(R.string.button_not_use);
	    }
	}

	private int getTitleResId(String type) {
		return type.equals("consentAgreementCloudManager") ? 
				R.string.label_cloud_manager_server_use : R.string.title_application_agreement;
	}

	private AgreementManager resolveAgreement(String type) {
		if (type.equals("consentAgreementCloudManager")) {
			return AgreementManager.CLOUDMANAGER;
		} else {
    		throw new IllegalArgumentException(String.format("type=%s", type));
		}
	}

	@Override
	public void onClick(View v) {
		// The type is read again from the intent on each click, and only
		// "consentAgreementCloudManager" resolves; any other value throws IllegalArgumentException
		// here.
		AgreementManager agreement = resolveAgreement(getIntent().getStringExtra("extraType"));
		switch(v.getId()) {
		case R.id.btn_ok:
			agreement.agree(mContext);
			setResult(RESULT_OK);
            finish();
			break;
		case R.id.btn_cancel:
			agreement.disagree(mContext);
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        // Only a back key press is consumed, and every other key and action goes on to the default
        // handling.
        switch (event.getKeyCode()) {
          case KeyEvent.KEYCODE_BACK:
          	//ダイアログ表示中は戻るキーを反応させない
          	return true;
          default: break;
        }
      }
      return super.dispatchKeyEvent(event);
    } 
	
}
