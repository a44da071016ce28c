/*
 * Wraps the start of an upload session from the Dropbox SDK: a status code and, on success, an
 * UploadSessionStartResult body. The error type is Void, so no endpoint-specific error is ever
 * stored and getEndpointSpecificErrorBody always throws.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.UploadSessionStartResult;

public class UploadSessionStartResponse implements IResponse<UploadSessionStartResult, Void> {
    private final int statusCode;
    @Nullable
    private final Object body;

    public UploadSessionStartResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public UploadSessionStartResponse(final int statusCode, final UploadSessionStartResult body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * A Void argument is always null, so this leaves the body empty like the one-argument form.
     */
    public UploadSessionStartResponse(final int statusCode, @Nullable final Void body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public UploadSessionStartResult getBody() throws IllegalStateException {
        // Null or any non-UploadSessionStartResult body fails this check and throws.
        if (!(body instanceof UploadSessionStartResult)) {
            throw new IllegalStateException();
        }
        return (UploadSessionStartResult) body;
    }

    @Override
    public Void getEndpointSpecificErrorBody() throws IllegalStateException {
        // Always throws because the error type is Void and no error body exists.
        throw new IllegalStateException();
    }
}
