package jp.co.milarix.backup.ui.activities.custom;

import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.MessageDialog;

/**
 * The base of the v3 screens: the custom-mode activity, whose common dialogs the screens build
 * as {@link MessageDialog}s.
 */
public abstract class CustomBaseActivity extends BaseCustomModeActivity {

	/**
	 * Only ID 6 (no network) is built here, with an OK button that only closes it; any other ID
	 * gives null, and nothing is shown.
	 */
	@Override
	protected MessageDialog onCreateMessageDialog(int dialogID, Bundle arg) {
		if (dialogID != 6) {
			return null;
		}
		MessageDialog dialog = new MessageDialog();
		dialog.setDismissible(false);
		dialog.setTitle(R.string.title_error);
		dialog.setMessage(R.string.message_network_not_connected);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setOkButton(R.string.button_ok);
		return dialog;
	}

	@Override
	protected MessageDialog onCreateInformationDialog(int dialogID, Bundle arg) {
		return null;
	}
}
