/*
 * An IOException subtype that signals a failed authentication, so handlers that catch IOException
 * also catch it; it can carry a detail message.
 */
package jp.co.milarix.backup.api.jscloud;

import java.io.IOException;

public class AuthenticationException extends IOException {
    private static final long serialVersionUID = -6007408218101292757L;

    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String detailMessage) {
        super(detailMessage);
    }
}
