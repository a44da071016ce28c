/*
 * Thrown when a reply can't be accepted because of its status, signature, nonce or staleness, or
 * because it has no matching entry.
 */
package com.ixvano.android.ocsplib.exception;

/**
 * OcspResponseException
 */
public class OcspResponseException extends OcspLibraryException {

    private static final long serialVersionUID = 1L;

    public OcspResponseException(String message) {
        super(message);
    }

    public OcspResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
