/*
 * A thin adapter over BaseActivity.Builder. Every method forwards to one base setter, either
 * directly or through another method of this class, and most return this so that calls can be
 * chained. Several methods are plain aliases of one another: the OK, result and close buttons all
 * become a positive button with no listener, and the cancel button becomes a negative one.
 */
package jp.co.milarix.backup.ui.activities;

/**
 * CommonMessageDialog の内容を組み立てるビルダーです。
 * BaseActivity.Builder の設定を、画面側で使う名前で受け付けます。
 */
public class MessageDialog extends BaseActivity.Builder {

	/** タイトルのリソースIDを設定します。 */
	public MessageDialog setTitle(int titleResId) {
		setTitleResId(titleResId);
		return this;
	}

	/** メッセージのリソースIDを設定します。 */
	public MessageDialog setMessage(int messageResId) {
		setMessageResId(messageResId);
		return this;
	}

	/** メッセージの文字列を設定します。 */
	public MessageDialog setMessageText(String message) {
		// The String argument selects the base builder's setMessage(String), not this class's
		// setMessage(int).
		setMessage(message);
		return this;
	}

	/** アイコンのリソースIDを設定します。 */
	public MessageDialog setIcon(int iconResId) {
		setIncoresId(iconResId);
		return this;
	}

	/** 戻るキーで閉じられるかを設定します。 */
	public void setDialogCancelable(boolean cancelable) {
		// Returns void, unlike setDismissible, so it cannot appear in a call chain;
		// setCancelableFlag behaves the same way.
		setCancelable(cancelable);
	}

	/** 戻るキーで閉じられるかを設定します。 */
	public void setCancelableFlag(boolean cancelable) {
		setCancelable(cancelable);
	}

	/** 押すとダイアログを閉じるだけの OK ボタンを設定します。 */
	public MessageDialog setPositiveButton(int positiveButtonResId) {
		// Passing a null listener leaves the button without a callback. setOkButton,
		// setResultButton and setCloseButton all end up here.
		setPositiveButton(positiveButtonResId, null);
		return this;
	}

	/** 押すとダイアログを閉じるだけのキャンセルボタンを設定します。 */
	public MessageDialog setNegativeButton(int negativeButtonResId) {
		setNegativeButton(negativeButtonResId, null);
		return this;
	}

	/** ボタンがひとつのダイアログのボタンを設定します。 */
	public MessageDialog setButton(int buttonResId, BaseActivity.OnDialogButtonClickListener listener) {
		// Shares the positive button slot, so calling it after setPositiveButton or setOkButton
		// replaces that button.
		setPositiveButton(buttonResId, listener);
		return this;
	}

	/** 戻るキーで閉じられるかを設定します。 */
	public MessageDialog setDismissible(boolean dismissible) {
		setCancelable(dismissible);
		return this;
	}

	/** メッセージのリソースIDを設定します。 */
	public MessageDialog setMessageResource(int messageResId) {
		return setMessage(messageResId);
	}

	/** メッセージの下に出す二つ目のメッセージを設定します。 */
	public MessageDialog setSubMessage(String message) {
		setSecondMessage(message);
		return this;
	}

	/** メッセージの下に出す詳細を設定します。 */
	public MessageDialog setDetailText(String message) {
		// Forwards through setSubMessage, so the detail and the second message are one setting:
		// whichever is called last wins.
		return setSubMessage(message);
	}

	/** 押すとダイアログを閉じるだけの OK ボタンを設定します。 */
	public MessageDialog setOkButton(int buttonResId) {
		return setPositiveButton(buttonResId);
	}

	/** 押すとダイアログを閉じるだけの結果ボタンを設定します。 */
	public MessageDialog setResultButton(int buttonResId) {
		return setPositiveButton(buttonResId);
	}

	/** 押すとダイアログを閉じるだけの閉じるボタンを設定します。 */
	public MessageDialog setCloseButton(int buttonResId) {
		return setPositiveButton(buttonResId);
	}

	/** 押すとダイアログを閉じるだけのキャンセルボタンを設定します。 */
	public MessageDialog setCancelButton(int buttonResId) {
		return setNegativeButton(buttonResId);
	}
}
