/*
 * Lets the user edit three restore options as checkboxes. The options are loaded from RestoreMode
 * on creation and written back only when OK is pressed. OK copies the checkbox states into the
 * mode, saves it and returns RESULT_OK. Cancel closes without saving.
 */
package jp.co.milarix.backup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.util.RestoreMode;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;

public class RestoreModeActivity extends AbstractActivity implements
		View.OnClickListener {

	private RestoreMode mMode;
	
	private CheckBox mChkRestoreSyncData;
	private CheckBox mChkDeleteBeforeRestore;
	private CheckBox mChkRestoreSettings;
	private Button mBtnOk;
	private Button mBtnCancel;
	private DrawStyle mStyle;
	private TextView mTxtWarningRestoreMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mStyle = DrawStyleUtil.getCurrentStyle(this);
		setContentView(R.layout.restore_mode);

		findViews();
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		// The warning text uses the current draw style's error color.
		mTxtWarningRestoreMode.setTextColor(mStyle.errorColor);

		// showMode must run after findViews, because it writes to the checkbox fields set there.
		mMode = RestoreMode.load(getApplicationContext());
		showMode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// applyMode must run before save so the saved mode holds the checkbox states, not the
			// values loaded at start.
			applyMode();
			mMode.save(getApplicationContext());
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.cancel:
			// Without setResult, the caller receives the default canceled result, and the stored
			// mode stays unchanged.
			finish();
			break;
		}
	}

	private void showMode() {
		mChkRestoreSyncData.setChecked(mMode.restoreSyncData);
		mChkDeleteBeforeRestore.setChecked(mMode.deleteBeforeRestore);
		mChkRestoreSettings.setChecked(mMode.restoreSettings);
	}

	private void applyMode() {
		mMode.restoreSyncData = mChkRestoreSyncData.isChecked();
		mMode.deleteBeforeRestore = mChkDeleteBeforeRestore.isChecked();
		mMode.restoreSettings = mChkRestoreSettings.isChecked();
	}

	private void findViews() {
		mChkRestoreSyncData = (CheckBox) findViewById(R.id.restore_sync_data);
		mChkDeleteBeforeRestore = (CheckBox) findViewById(R.id.delete_before_restore);
		mChkRestoreSettings = (CheckBox) findViewById(R.id.restore_settings);
		mTxtWarningRestoreMode = (TextView) findViewById(R.id.warning_restore_mode);
		mBtnOk = (Button) findViewById(R.id.ok);
		mBtnCancel = (Button) findViewById(R.id.cancel);
	}
}
