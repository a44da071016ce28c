/*
 * Stand-in for com.dropbox.client2.exception.DropboxException of the Dropbox Core SDK v1 (not served).
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException() {
    }

    public DropboxException(String detailMessage) {
        super(detailMessage);
    }

    public DropboxException(Throwable throwable) {
        super(throwable);
    }
}
