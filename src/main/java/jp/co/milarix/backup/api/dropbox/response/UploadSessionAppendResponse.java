/*
 * Wraps an append step of an upload session from the Dropbox SDK. The success type is Void, so a
 * success carries nothing but the status code and getBody always throws; only an
 * UploadSessionLookupError can be read back, through getEndpointSpecificErrorBody.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.UploadSessionLookupError;

public class UploadSessionAppendResponse implements IResponse<Void, UploadSessionLookupError> {
    private final int statusCode;
    @Nullable
    private final Object body;

    public UploadSessionAppendResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    /**
     * Void admits only null, so this stores no body, exactly like the one-argument constructor.
     */
    public UploadSessionAppendResponse(final int statusCode, @Nullable final Void body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public UploadSessionAppendResponse(final int statusCode, final UploadSessionLookupError body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Void getBody() throws IllegalStateException {
        // Unconditional: with a Void success type there is no body to return.
        throw new IllegalStateException();
    }

    @Override
    public UploadSessionLookupError getEndpointSpecificErrorBody() throws IllegalStateException {
        // Null or any non-UploadSessionLookupError body fails this check and throws
        // IllegalStateException.
        if (!(body instanceof UploadSessionLookupError)) {
            throw new IllegalStateException();
        }
        return (UploadSessionLookupError) body;
    }
}
