/*
 * Checked exception for a failed fetch from a server, with constructors for a message, a cause, or
 * both.
 */
package com.quatefen.dprofiler.database.remote;

/**
 * サーバからのデータ取得の失敗.
 */
public class FetchException extends Exception {

    private static final long serialVersionUID = 1L;

    public FetchException(String message) {
        super(message);
    }

    public FetchException(String message, Throwable cause) {
        super(message, cause);
    }

    public FetchException(Throwable cause) {
        super(cause);
    }
}
