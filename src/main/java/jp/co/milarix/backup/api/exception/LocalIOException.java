/*
 * Checked exception for failures on the device side, built either around an IOException, whose
 * toString then becomes the message, or from a plain message.
 */
package jp.co.milarix.backup.api.exception;

import java.io.IOException;

public class LocalIOException extends Exception {

	public LocalIOException(final IOException e) {
		super(e);
	}

	public LocalIOException(String detailMessage) {
		super(detailMessage);
	}

}
