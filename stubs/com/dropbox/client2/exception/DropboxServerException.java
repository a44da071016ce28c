/*
 * Stand-in for com.dropbox.client2.exception.DropboxServerException of the Dropbox Core SDK v1
 * (not served). error holds the HTTP status of the reply.
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    public final int error;

    public DropboxServerException(int error, String reason) {
        super(reason);
        this.error = error;
    }
}
