/*
 * Wraps the finishing step of an upload session from the Dropbox SDK: a status code plus a single
 * body that is FileMetadata on success, UploadSessionFinishError on failure, or null. Constructors
 * choose what is stored; each getter verifies the type with instanceof and throws
 * IllegalStateException on a mismatch, so a status-only instance makes both getters throw.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionFinishError;

public class UploadSessionFinishResponse implements IResponse<FileMetadata, UploadSessionFinishError> {
    private final int statusCode;
    /**
     * Object lets one field hold either branch, so one instance never carries both a result and an
     * error.
     */
    @Nullable
    private final Object body;

    public UploadSessionFinishResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public UploadSessionFinishResponse(final int statusCode, final FileMetadata body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * A literal null argument would be ambiguous with the FileMetadata overload; status-only
     * responses use the one-argument form.
     */
    public UploadSessionFinishResponse(final int statusCode, final UploadSessionFinishError body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public FileMetadata getBody() throws IllegalStateException {
        // Throws for error bodies and for null bodies alike.
        if (!(body instanceof FileMetadata)) {
            throw new IllegalStateException();
        }
        return (FileMetadata) body;
    }

    @Override
    public UploadSessionFinishError getEndpointSpecificErrorBody() throws IllegalStateException {
        // Returns only a body stored through the UploadSessionFinishError constructor.
        if (!(body instanceof UploadSessionFinishError)) {
            throw new IllegalStateException();
        }
        return (UploadSessionFinishError) body;
    }
}
