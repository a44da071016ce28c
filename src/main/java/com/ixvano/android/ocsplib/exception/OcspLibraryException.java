/*
 * Checked base exception of the OCSP library; catching it also catches the parameter, request and
 * response subclasses.
 */
package com.ixvano.android.ocsplib.exception;

/**
 * OCSPライブラリの例外の基底クラス
 */
public class OcspLibraryException extends Exception {

    private static final long serialVersionUID = 1L;

    public OcspLibraryException(String message) {
        super(message);
    }

    public OcspLibraryException(String message, Throwable cause) {
        super(message, cause);
    }
}
