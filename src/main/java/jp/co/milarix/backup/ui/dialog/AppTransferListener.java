package jp.co.milarix.backup.ui.dialog;

/**
 * The screen that shows {@link AppTransferDialogs}: hears which answer the user gave.
 */
public interface AppTransferListener {

	/** The user chose to transfer the backup's apps: show their list. */
	void onAppListRequested();

	/** The user chose not to transfer them now. */
	void onSkipRequested();
}
