package jp.co.milarix.backup.ui.activities;

/**
 * MessageDialog で表示したダイアログの結果を受け取るインターフェイスです。
 * BaseActivity がダイアログの ID を付けて呼び出します。受け取らないものは実装しなくてかまいません。
 */
public interface DialogResultListener {

	/** ダイアログがボタン以外で閉じられた時、または否定ボタンで閉じられた時に呼ばれます。 */
	default void onMessageDialogDismissed(int type) {
	}

	/** ダイアログの肯定ボタンが押された時に呼ばれます。 */
	default void onMessageDialogButton(int type) {
	}

	/** ダイアログの肯定ボタンが押された時に呼ばれます。 */
	default void onPositiveButtonClick(int id) {
	}

	/** ダイアログの否定ボタンが押された時、またはボタン以外で閉じられた時に呼ばれます。 */
	default void onNegativeButtonClick(int id) {
	}

	/** onPositiveButtonClick と同じ時に呼ばれます。 */
	default void onDialogPositive(int id) {
	}

	/** onNegativeButtonClick と同じ時に呼ばれます。 */
	default void onDialogNegative(int id) {
	}
}
