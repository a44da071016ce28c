/*
 * Shows an information notice as a dialog. If its "don't display again" box is checked when OK is
 * pressed, it stores pref_docomo_backup_imformation=true before finishing with RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.util.PreferenceUtil;

public class DocomoBackupImformationActivity extends BaseCustomModeActivity implements
		View.OnClickListener {

	private Button btnOk;
	
	private CheckBox dontDisplayAgainCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docomo_backup_information);
		
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		
		dontDisplayAgainCheckBox = (CheckBox) findViewById(R.id.chk_dont_display_again);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_ok:
			// The flag is only written when the box is checked; leaving it unchecked never clears
			// an earlier true.
			if(dontDisplayAgainCheckBox.isChecked()){
				SharedPreferences pref = PreferenceUtil
						.getPreferences(getApplicationContext());
				SharedPreferences.Editor e = pref.edit();
				
				e.putBoolean("pref_docomo_backup_imformation", true);
				
				// A failed commit throws PreferenceCommitException, so neither the result nor
				// finish() below are reached.
				if(!e.commit()){
					throw new PreferenceCommitException();
				}
			}
			setResult(RESULT_OK);
			break;
		}
		// finish() runs for any click; only OK sets RESULT_OK, so other views leave the activity's
		// default result.
		finish();
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

}
