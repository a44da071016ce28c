/*
 * Shows the names of backed-up apps, received as a string array extra on the launching Intent, in
 * a read-only list under the toolbar.
 */
package jp.co.milarix.backup.ui.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupApkResultBinding;

public class BackupApkResultActivity extends BaseDialogActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BackupApkResultBinding binding = DataBindingUtil.setContentView(this, R.layout.backup_apk_result_activity);
		binding.setActivity(this);
		setupToolbar(R.string.title_backup_apk, false);
		String[] successedAppNames = getIntent().getStringArrayExtra("EXTRA_SUCCESSED_APP_NAME");
		// isEnabled returns false for every row, so list items cannot be clicked or selected.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_backup_apk_result, successedAppNames) {
			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		};
		binding.listView.setAdapter(adapter);
	}

	/**
	 * Finishes the activity, leaving the result screen.
	 */
	public void closeActivity() {
		finish();
	}
}
