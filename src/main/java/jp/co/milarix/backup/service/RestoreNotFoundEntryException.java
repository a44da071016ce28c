/*
 * IOException subtype that only forwards a detail message, so callers can catch it separately.
 */
package jp.co.milarix.backup.service;

import java.io.IOException;

@SuppressWarnings("serial")
public class RestoreNotFoundEntryException extends IOException {
	public RestoreNotFoundEntryException(String detailMessage) {
		super(detailMessage);
	}
}
