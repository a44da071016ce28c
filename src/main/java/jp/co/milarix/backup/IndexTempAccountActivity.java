package jp.co.milarix.backup;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import jp.co.milarix.backup.util.AppUtil;

/**
 * Shows the stored temporary account read-only. Settling returns RESULT_OK without saving
 * anything.
 */
public class IndexTempAccountActivity extends AbstractAccountActivity {
	
	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState If the activity is being re-initialized after 
     * previously being shut down then this Bundle contains the data it most 
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTxtAccountLabel.setText(R.string.label_account);
		// Plain text input type, so the password is shown unmasked.
		mEdtPasswd.setInputType(InputType.TYPE_CLASS_TEXT);
		setReadOnly(true);
		
		mStubAdditional.setLayoutResource(R.layout.account_additional_message);
		View fragment = mStubAdditional.inflate();
		applyStyle(fragment, null);
		
		TextView additional = (TextView)fragment.findViewById(R.id.additional_message);
		Integer type = AppUtil.getCurrentIndexAccountType(this);
		// The null check avoids unboxing a missing type. 390 is the same value getAccountType
		// returns in this class.
		if (type != null 
				&& type == 390) {
			additional.setText(R.string.message_temp_account_usage);
		} else {
			additional.setText(R.string.message_temp_account_not_found);
		}
	}
	
	@Override
	protected void onSettleClicked() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected Uri getCreateAccountUri() {
		return Uri.parse(getString(R.string.uri_account_index));
	}

	@Override
	protected int getAccountType() {
		return 390;
	}

	@Override
	protected String getCreateAccountText() {
		return getString(R.string.label_create_account);
	}

}
