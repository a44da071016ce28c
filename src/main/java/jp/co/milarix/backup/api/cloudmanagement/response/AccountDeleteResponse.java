/*
 * Holds one status code, tagged with a nested marker annotation.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AccountDeleteResponse {
    /**
     * With SOURCE retention the compiler discards this marker, and it declares no members, so it
     * labels values without checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {}

    private final int statusCode;

    public AccountDeleteResponse(@StatusCode final int statusCode) {
        this.statusCode = statusCode;
    }

    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }
}
