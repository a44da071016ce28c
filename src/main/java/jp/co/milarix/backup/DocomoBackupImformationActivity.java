/*
 * Shows an information dialog with an OK button and a "don't display again" check box. Pressing OK
 * with the box checked saves true under pref_docomo_backup_imformation, then returns RESULT_OK.
 */
package jp.co.milarix.backup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.milarix.util.Util;

public class DocomoBackupImformationActivity extends BaseCustomModeActivity 
	implements View.OnClickListener{
	
	private Button mBtnOk;
	private CheckBox mChk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docomo_backup_information);
		mBtnOk = (Button)findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);
		mChk = (CheckBox)findViewById(R.id.chk_dont_display_again);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_ok:
    		// The preference is written only when the box is checked, and this activity never sets
    		// it back to false.
    		if(mChk.isChecked()) {
    			SharedPreferences pref = Util.getPref(getApplicationContext());
            	pref.edit().putBoolean("pref_docomo_backup_imformation", true).commit();
            }
			setResult(Activity.RESULT_OK);
			break;
		}
		// A click from any view, not just OK, finishes the activity, but only OK sets a result.
		finish();
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}
}
