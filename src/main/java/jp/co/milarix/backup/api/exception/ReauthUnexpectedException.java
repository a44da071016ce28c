/*
 * Checked exception that keeps its text in a separate detail field; the no-argument super call
 * leaves getMessage returning null.
 */
package jp.co.milarix.backup.api.exception;

public class ReauthUnexpectedException extends Exception {
    
    private final String detail;

    public ReauthUnexpectedException(String detail) {
        super();
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
