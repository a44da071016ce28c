/*
 * Checked exception for responses or states the caller cannot handle, created only through the
 * static factories because both constructors are private. Each factory fixes the detail, either a
 * status code rendered as text or a short category word, and the wrap variants also keep the given
 * Throwable as the cause. The detail is passed to the superclass as well, so getMessage and
 * getDetail return the same string.
 */
package jp.co.milarix.backup.api.exception;

public class UnexpectedException extends Exception {
    
    private final String detail;

    private UnexpectedException(String detail) {
        super(detail);
        this.detail = detail;
    }

    private UnexpectedException(String detail, Throwable throwable) {
        super(detail, throwable);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * The HTTP clients use this for any status their switch does not list; for example, a 500
     * response gives the detail "500".
     */
    public static UnexpectedException fromStatusCode(int code) {
        return new UnexpectedException(Integer.toString(code));
    }

    public static UnexpectedException formatError() {
        return new UnexpectedException("format");
    }

    public static UnexpectedException wrapFormatError(Throwable throwable) {
        return new UnexpectedException("format", throwable);
    }

    public static UnexpectedException stateError() {
        return new UnexpectedException("state");
    }

    public static UnexpectedException wrapStateError(Throwable throwable) {
        return new UnexpectedException("state", throwable);
    }

    public static UnexpectedException wrapUrlError(Throwable throwable) {
        return new UnexpectedException("url", throwable);
    }

    public static UnexpectedException wrapMethodError(Throwable throwable) {
        return new UnexpectedException("method", throwable);
    }

    public static UnexpectedException wrapOtherError(Throwable throwable) {
        return new UnexpectedException("other", throwable);
    }
}
