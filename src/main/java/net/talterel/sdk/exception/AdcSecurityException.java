/*
 * A checked exception built from either a message or a wrapped cause, so callers must catch or
 * declare it.
 */
package net.talterel.sdk.exception;

/**
 * AdcSecurityException
 */
public class AdcSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdcSecurityException(String message) {
		super(message);
	}

	public AdcSecurityException(Throwable cause) {
		super(cause);
	}
}
