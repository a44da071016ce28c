/*
 * Carries only an integer status code, assigned once in the constructor and never changed
 * afterwards.
 */
package jp.co.milarix.backup.api.aws.response;

public class CompleteMultipartUploadResponse {
    private final int statusCode;

    public CompleteMultipartUploadResponse(final int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
