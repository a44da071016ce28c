/*
 * Wraps a current-account lookup from the Dropbox SDK: a status code and, on success, a
 * FullAccount body. The error type parameter is Void, so no endpoint-specific error is ever stored
 * and the error getter always throws.
 */
package jp.co.milarix.backup.api.dropbox.response;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.users.FullAccount;

public class GetCurrentAccountResponse implements IResponse<FullAccount, Void> {
    private final int statusCode;
    @Nullable
    private final Object body;

    public GetCurrentAccountResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
    }

    public GetCurrentAccountResponse(final int statusCode, final FullAccount body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * A Void parameter can only receive null, so this constructor stores a null body, the same as
     * the one-argument form.
     */
    public GetCurrentAccountResponse(final int statusCode, @Nullable final Void body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public FullAccount getBody() throws IllegalStateException {
        // Passes only when a FullAccount was supplied; a null body fails instanceof and throws.
        if (!(body instanceof FullAccount)) {
            throw new IllegalStateException();
        }
        return (FullAccount) body;
    }

    @Override
    public Void getEndpointSpecificErrorBody() throws IllegalStateException {
        // Throws unconditionally because the error type is Void and no error body is ever held.
        throw new IllegalStateException();
    }
}
