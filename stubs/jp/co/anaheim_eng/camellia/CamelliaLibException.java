package jp.co.anaheim_eng.camellia;

/**
 * Stand-in for jp.co.anaheim_eng.camellia.CamelliaLibException of the Camellia cipher library
 * (not served by any registry): a failure to encrypt or decrypt.
 */
public class CamelliaLibException extends Exception {

    private static final long serialVersionUID = 1L;

    public CamelliaLibException(String message) {
        super(message);
    }

    public CamelliaLibException(String message, Throwable cause) {
        super(message, cause);
    }
}
