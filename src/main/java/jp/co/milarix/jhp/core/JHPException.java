package jp.co.milarix.jhp.core;

import java.io.IOException;

public class JHPException extends IOException {
	public JHPException() {}
	public JHPException(String message) {
		super(message);
	}
	/**
	 * @param message : message template. expected as a format string AKA {@link String#format(String, Object...)} parameter.
	 */
	public JHPException(String message, Object...params) {
		super(String.format(message, params));
	}
	/**
	 * Chosen over the varargs form for an Exception argument, so it becomes the cause, not a
	 * format argument.
	 */
	public JHPException(String message, Exception originalException) {
		super(message);
		initCause(originalException);
	}
}
