/*
 * Wraps a space-usage query from the Dropbox SDK: a status code and, on success, a SpaceUsage
 * body. With Void as the error type there is no endpoint-specific error, so only getBody can
 * return a value.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.users.SpaceUsage;

public class GetSpaceUsageResponse implements IResponse<SpaceUsage, Void> {
    private final int statusCode;
    @Nullable
    private final Object body;

    public GetSpaceUsageResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public GetSpaceUsageResponse(final int statusCode, final SpaceUsage body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * Void admits only null, so this stores no body, like the one-argument form.
     */
    public GetSpaceUsageResponse(final int statusCode, @Nullable final Void body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public SpaceUsage getBody() throws IllegalStateException {
        // Null or any non-SpaceUsage body fails this check and throws IllegalStateException.
        if (!(body instanceof SpaceUsage)) {
            throw new IllegalStateException();
        }
        return (SpaceUsage) body;
    }

    @Override
    public Void getEndpointSpecificErrorBody() throws IllegalStateException {
        // Always throws; there is no error body type to return.
        throw new IllegalStateException();
    }
}
