package jp.co.milarix.backup.ui.activities;

/**
 * MessageDialog で表示したダイアログの結果を受け取るインターフェイスです。
 */
public interface DialogResultListener {

	/** ダイアログがボタン以外で閉じられた時に呼ばれます。 */
	void onMessageDialogDismissed(int type);

	/** ダイアログのボタンが押された時に呼ばれます。 */
	void onMessageDialogButton(int type);
}
