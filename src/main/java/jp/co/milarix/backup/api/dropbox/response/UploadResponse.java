/*
 * Wraps an upload outcome from the Dropbox SDK: a status code plus one body that is FileMetadata
 * on success, UploadError on failure, or null. Overloaded constructors pick the type, and the
 * getters check it at runtime, throwing IllegalStateException when the wrong one is requested or
 * none was stored.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadError;

public class UploadResponse implements IResponse<FileMetadata, UploadError> {
    private final int statusCode;
    @Nullable
    private final Object body;

    public UploadResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public UploadResponse(final int statusCode, final FileMetadata body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * Passing a literal null here would clash with the FileMetadata overload at compile time; use
     * the one-argument form instead.
     */
    public UploadResponse(final int statusCode, final UploadError body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public FileMetadata getBody() throws IllegalStateException {
        // A null body fails instanceof and throws, as does an error body.
        if (!(body instanceof FileMetadata)) {
            throw new IllegalStateException();
        }
        return (FileMetadata) body;
    }

    @Override
    public UploadError getEndpointSpecificErrorBody() throws IllegalStateException {
        // Passes only for a body built with UploadError.
        if (!(body instanceof UploadError)) {
            throw new IllegalStateException();
        }
        return (UploadError) body;
    }
}
