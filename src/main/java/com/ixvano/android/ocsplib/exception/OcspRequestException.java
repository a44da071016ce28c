/*
 * Thrown when reaching a server fails, or when an OCSP request can't be built or sent.
 */
package com.ixvano.android.ocsplib.exception;

/**
 * OcspRequestException
 */
public class OcspRequestException extends OcspLibraryException {

    private static final long serialVersionUID = 1L;

    public OcspRequestException(String message) {
        super(message);
    }

    public OcspRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
