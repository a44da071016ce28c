/*
 * Pairs a status code with an optional upload id string: the two-argument constructor sets both,
 * while the one-argument constructor leaves the id null.
 */
package jp.co.milarix.backup.api.aws.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InitiateMultipartUploadResponse {
    private final int statusCode;
    @Nullable
    private final String uploadId;

    public InitiateMultipartUploadResponse(final int statusCode, @NonNull final String uploadId) {
        this.statusCode = statusCode;
        this.uploadId = uploadId;
    }

    /**
     * Use when no id is available; getUploadId then returns null, so callers must check it before
     * use.
     */
    public InitiateMultipartUploadResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.uploadId = null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getUploadId() {
        return uploadId;
    }
}
