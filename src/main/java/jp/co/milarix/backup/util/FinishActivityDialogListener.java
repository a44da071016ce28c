/*
 * Dialog button callback for BaseActivity that finishes the given activity on every press, without
 * checking the activity's state.
 */
package jp.co.milarix.backup.util;

import android.app.Activity;

import jp.co.milarix.backup.ui.activities.BaseActivity;

/** A dialog's button that closes the screen. */
public class FinishActivityDialogListener implements BaseActivity.OnDialogButtonClickListener {

	private final Activity activity;

	public FinishActivityDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick() {
		activity.finish();
	}
}
