package jp.co.milarix.backup.ui.activities.custom;

import android.os.Bundle;

import jp.co.milarix.backup.ui.activities.MessageDialog;

/**
 * The base of the v3 screens: the custom-mode activity, whose common dialogs the screens build
 * as {@link MessageDialog}s.
 */
public abstract class CustomBaseActivity extends BaseCustomModeActivity {

	/** The base's common dialogs (ID 6, no network) are MessageDialogs; other IDs give null. */
	@Override
	protected MessageDialog onCreateMessageDialog(int dialogID, Bundle arg) {
		return (MessageDialog) super.onCreateMessageDialog(dialogID, arg);
	}

	@Override
	protected MessageDialog onCreateInformationDialog(int dialogID, Bundle arg) {
		return (MessageDialog) super.onCreateInformationDialog(dialogID, arg);
	}

	@Override
	protected MessageDialog onCreateExclamationDialog(int dialogID, Bundle arg) {
		return (MessageDialog) super.onCreateExclamationDialog(dialogID, arg);
	}
}
