/*
 * Thrown for unusable input or state, such as no initialization, a null URL, an empty chain or a
 * missing responder.
 */
package com.ixvano.android.ocsplib.exception;

/**
 * OcspParameterException
 */
public class OcspParameterException extends OcspLibraryException {

    private static final long serialVersionUID = 1L;

    public OcspParameterException(String message) {
        super(message);
    }

    public OcspParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
