/*
 * Checked exception for communication failures that wraps a java.io IOException or a Dropbox SDK
 * network exception as its cause, or carries only a message.
 */
package jp.co.milarix.backup.api.exception;

import java.io.IOException;

public class NetworkIOException extends Exception {

    public NetworkIOException(IOException e) {
        super(e);
    }

    public NetworkIOException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The Dropbox SDK type has the same simple name as this class, so it has to stay fully
     * qualified here.
     */
    public NetworkIOException(com.dropbox.core.NetworkIOException e) {
        super(e);
    }
}
