/*
 * Checked exception for vCard or vCalendar parse failures, with constructors for no detail, a
 * message, or a message and a cause.
 */
package jp.co.milarix.internal.android.pim.vcard.exception;

/**
 * vCard / vCalendar などの解析の失敗。
 */
public class VException extends Exception {

	private static final long serialVersionUID = 1L;

	public VException() {
		super();
	}

	public VException(String message) {
		super(message);
	}

	public VException(String message, Throwable cause) {
		super(message, cause);
	}
}
