/*
 * Shows the names of the successfully installed apps, taken from the "EXTRA_SUCCESSED_APP_NAME"
 * extra, in a read-only list with a close button.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreApkResultBinding;

public class RestoreApkResultActivity extends BaseDialogActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RestoreApkResultBinding binding = DataBindingUtil.setContentView(this, R.layout.restore_apk_result_activity);
		binding.setActivity(this);

		setupToolbar(R.string.title_restore_apk, false);

		Intent intent = getIntent();
		String[] successedappname = intent.getStringArrayExtra(
				"EXTRA_SUCCESSED_APP_NAME");

		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this,
						R.layout.item_restore_apk_result, successedappname) {
					// Returning false for every row makes the list display-only, with no row
					// selectable or clickable.
					@Override
					public boolean isEnabled(int position) {
						return false;
					}
				};

		binding.appList.setAdapter(adapter);
	}

	/**
	 * Called by the layout's close button through the binding.
	 */
	public void onCloseClick() {
		finish();
	}
}
