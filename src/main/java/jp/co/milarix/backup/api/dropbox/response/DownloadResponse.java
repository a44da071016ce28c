/*
 * Wraps a download outcome from the Dropbox SDK: a status code plus a single body that is
 * FileMetadata on success, DownloadError on failure, or null. Constructors select the stored type;
 * getBody and getEndpointSpecificErrorBody check it at runtime and throw IllegalStateException
 * when the stored body is of the other type or absent.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.FileMetadata;

public class DownloadResponse implements IResponse<FileMetadata, DownloadError> {
    private final int statusCode;
    /**
     * Object lets one field carry either branch, which keeps success and error mutually exclusive.
     */
    @Nullable
    private final Object body;

    public DownloadResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public DownloadResponse(final int statusCode, final FileMetadata body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public DownloadResponse(final int statusCode, final DownloadError body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public FileMetadata getBody() throws IllegalStateException {
        // A status-only response has a null body, which fails this check and throws.
        if (!(body instanceof FileMetadata)) {
            throw new IllegalStateException();
        }
        return (FileMetadata) body;
    }

    @Override
    public DownloadError getEndpointSpecificErrorBody() throws IllegalStateException {
        // Succeeds only for instances built with a DownloadError body.
        if (!(body instanceof DownloadError)) {
            throw new IllegalStateException();
        }
        return (DownloadError) body;
    }
}
