/*
 * Minimal immutable value carrying only the integer status code given at construction.
 */
package jp.co.milarix.backup.api.cloud;

public class DownloadResponse {
    private final int statusCode;

    public DownloadResponse(final int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
