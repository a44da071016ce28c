/*
 * Wraps a delete outcome from the Dropbox SDK as a status code and one body slot holding Metadata
 * on success, DeleteError on failure, or nothing. Which constructor is called fixes the body's
 * type, and the two getters each accept only their own type, throwing IllegalStateException
 * otherwise.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.DeleteError;
import com.dropbox.core.v2.files.Metadata;

public class DeleteResponse implements IResponse<Metadata, DeleteError> {
    private final int statusCode;
    @Nullable
    private final Object body;

    public DeleteResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public DeleteResponse(final int statusCode, final Metadata body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public DeleteResponse(final int statusCode, final DeleteError body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Metadata getBody() throws IllegalStateException {
        // Throws for an error response and for a status-only response, since null fails
        // instanceof.
        if (!(body instanceof Metadata)) {
            throw new IllegalStateException();
        }
        return (Metadata) body;
    }

    @Override
    public DeleteError getEndpointSpecificErrorBody() throws IllegalStateException {
        // Mirrors getBody: only a body built through the DeleteError constructor passes.
        if (!(body instanceof DeleteError)) {
            throw new IllegalStateException();
        }
        return (DeleteError) body;
    }
}
