/*
 * Stand-in for com.dropbox.client2.exception.DropboxIOException of the Dropbox Core SDK v1 (not served).
 */
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {
    public DropboxIOException(IOException e) {
        super(e);
    }
}
