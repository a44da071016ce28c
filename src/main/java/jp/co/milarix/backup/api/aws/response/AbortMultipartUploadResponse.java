/*
 * Immutable holder for a single integer status code, fixed at construction and read back
 * unchanged.
 */
package jp.co.milarix.backup.api.aws.response;

public class AbortMultipartUploadResponse {
    private final int statusCode;

    public AbortMultipartUploadResponse(final int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
