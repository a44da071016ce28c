/*
 * Finishes the activity it was built with whenever any view it is attached to is clicked.
 */
package jp.co.milarix.backup.util;

import android.app.Activity;
import android.view.View;

/** A button that closes its screen. */
public class FinishActivityClickListener implements View.OnClickListener {

	private final Activity activity;

	public FinishActivityClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
