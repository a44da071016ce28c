/*
 * Checked exception that keeps an IOException as its cause, with the cause's toString as the
 * message.
 */
package jp.co.milarix.backup.api.exception;

import java.io.IOException;

public class ReauthIOException extends Exception {

	public ReauthIOException(final IOException e) {
		super(e);
	}

}
