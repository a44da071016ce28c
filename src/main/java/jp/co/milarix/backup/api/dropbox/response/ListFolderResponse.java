/*
 * Wraps a list-folder outcome from the Dropbox SDK: a status code plus a single body holding
 * ListFolderResult on success, ListFolderError on failure, or nothing. Constructors decide which
 * type is stored; each getter accepts only its own type and throws IllegalStateException
 * otherwise, including when no body was given.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.ListFolderError;
import com.dropbox.core.v2.files.ListFolderResult;

public class ListFolderResponse implements IResponse<ListFolderResult, ListFolderError> {
    private final int statusCode;
    /**
     * Declared as Object so either branch fits one field, keeping success and error exclusive.
     */
    @Nullable
    private final Object body;

    public ListFolderResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public ListFolderResponse(final int statusCode, final ListFolderResult body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public ListFolderResponse(final int statusCode, final ListFolderError body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public ListFolderResult getBody() throws IllegalStateException {
        // Throws for error responses and for null bodies alike.
        if (!(body instanceof ListFolderResult)) {
            throw new IllegalStateException();
        }
        return (ListFolderResult) body;
    }

    @Override
    public ListFolderError getEndpointSpecificErrorBody() throws IllegalStateException {
        // Returns only a stored ListFolderError; any other body throws.
        if (!(body instanceof ListFolderError)) {
            throw new IllegalStateException();
        }
        return (ListFolderError) body;
    }
}
