/*
 * Wraps a create-folder outcome from the Dropbox SDK: a status code plus one untyped body that is
 * FolderMetadata on success, CreateFolderError on failure, or null. The overloaded constructors
 * decide which type is stored, and each getter checks the runtime type and throws
 * IllegalStateException on a mismatch.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.CreateFolderError;
import com.dropbox.core.v2.files.FolderMetadata;

public class CreateFolderResponse implements IResponse<FolderMetadata, CreateFolderError> {
    private final int statusCode;
    /**
     * Typed as Object so one field can hold either result type; the instanceof checks in the
     * getters keep reads consistent with what was stored.
     */
    @Nullable
    private final Object body;

    public CreateFolderResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    /**
     * Passing a literal null to either two-argument constructor is ambiguous at compile time, so a
     * missing body goes through the one-argument form.
     */
    public CreateFolderResponse(final int statusCode, final FolderMetadata body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public CreateFolderResponse(final int statusCode, final CreateFolderError body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public FolderMetadata getBody() throws IllegalStateException {
        // A null body also fails instanceof, so a response built from the status code alone throws
        // here as well.
        if (!(body instanceof FolderMetadata)) {
            throw new IllegalStateException();
        }
        return (FolderMetadata) body;
    }

    @Override
    public CreateFolderError getEndpointSpecificErrorBody() throws IllegalStateException {
        if (!(body instanceof CreateFolderError)) {
            throw new IllegalStateException();
        }
        return (CreateFolderError) body;
    }
}
