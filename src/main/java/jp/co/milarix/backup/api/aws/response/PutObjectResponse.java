/*
 * Immutable result object holding only the integer status code passed to its constructor.
 */
package jp.co.milarix.backup.api.aws.response;

public class PutObjectResponse {
    private final int statusCode;

    public PutObjectResponse(final int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
