/*
 * Click listener bound to one JSDialogFragment. On any click it passes the fragment's currently
 * shown Dialog to the fragment's onDismiss.
 */
package jp.co.milarix.backup.util;

import android.view.View;

import jp.co.milarix.backup.ui.widget.JSDialogFragment;

/** A dialog's button that closes the dialog. */
public class DismissDialogClickListener implements View.OnClickListener {

	private final JSDialogFragment dialog;

	public DismissDialogClickListener(JSDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.onDismiss(dialog.getShownDialog());
	}
}
