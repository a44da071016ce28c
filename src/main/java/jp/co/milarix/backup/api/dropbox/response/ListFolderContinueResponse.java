/*
 * Wraps a list-folder-continue outcome from the Dropbox SDK: a status code plus one body that is
 * ListFolderResult on success, ListFolderContinueError on failure, or null. The chosen constructor
 * fixes the stored type, and each getter verifies it with instanceof and throws
 * IllegalStateException on a mismatch, so at most one getter can succeed per instance.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.ListFolderContinueError;
import com.dropbox.core.v2.files.ListFolderResult;

public class ListFolderContinueResponse implements IResponse<ListFolderResult, ListFolderContinueError> {
    private final int statusCode;
    @Nullable
    private final Object body;

    public ListFolderContinueResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public ListFolderContinueResponse(final int statusCode, final ListFolderResult body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * A literal null argument would be ambiguous between this and the result overload, so
     * status-only responses use the one-argument constructor.
     */
    public ListFolderContinueResponse(final int statusCode, final ListFolderContinueError body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public ListFolderResult getBody() throws IllegalStateException {
        // A null body fails instanceof, so status-only responses throw here too.
        if (!(body instanceof ListFolderResult)) {
            throw new IllegalStateException();
        }
        return (ListFolderResult) body;
    }

    @Override
    public ListFolderContinueError getEndpointSpecificErrorBody() throws IllegalStateException {
        // Only a body built through the ListFolderContinueError constructor passes.
        if (!(body instanceof ListFolderContinueError)) {
            throw new IllegalStateException();
        }
        return (ListFolderContinueError) body;
    }
}
