/*
 * Holds a status code plus an optional ETag string; the one-argument constructor leaves the ETag
 * null, so getETag can return null and callers must check.
 */
package jp.co.milarix.backup.api.aws.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UploadPartResponse {
    private final int statusCode;
    @Nullable
    private final String eTag;

    public UploadPartResponse(final int statusCode, @NonNull final String eTag) {
        this.statusCode = statusCode;
        this.eTag = eTag;
    }

    public UploadPartResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.eTag = null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getETag() {
        return eTag;
    }
}
