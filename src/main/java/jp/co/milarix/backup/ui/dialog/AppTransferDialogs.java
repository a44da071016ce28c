package jp.co.milarix.backup.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.milarix.backup.R;

/**
 * Asks, after a restore whose backup holds apps, whether to transfer those apps too; the answer
 * goes to the activity, an {@link AppTransferListener}.
 */
public class AppTransferDialogs extends DialogFragment {

	public static AppTransferDialogs getInstance() {
		return new AppTransferDialogs();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AppTransferListener listener = (AppTransferListener) getActivity();
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.message_app_transfer_confirm)
				.setPositiveButton(R.string.menu_item_transfer_app, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onAppListRequested();
					}
				})
				.setNegativeButton(R.string.button_do_not_transfer_app, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSkipRequested();
					}
				})
				.create();
	}
}
