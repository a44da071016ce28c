/*
 * Immutable response carrying only a status code, marked with a source-retention annotation that
 * the compiler drops and that enforces no values.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CreateThumbnailsResponse {
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {}

    private final int statusCode;

    public CreateThumbnailsResponse(
            @StatusCode final int statusCode
    ) {
        this.statusCode = statusCode;
    }

    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }
}
