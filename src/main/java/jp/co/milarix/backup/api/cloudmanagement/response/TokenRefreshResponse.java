/*
 * Pairs a status code with an optional Credential; the single-argument constructor chains to the
 * two-argument one with a null credential, so one body assigns both fields.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.milarix.backup.api.cloudmanagement.model.Credential;

public class TokenRefreshResponse {
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {}

    private final int statusCode;
    @Nullable
    private final Credential credential;

    /**
     * Use when no credential comes back; getCredential then returns null.
     */
    public TokenRefreshResponse(
            @StatusCode final int statusCode
    ) {
        this(statusCode, null);
    }

    public TokenRefreshResponse(
            @StatusCode final int statusCode,
            @Nullable final Credential credential
    ) {
        this.statusCode = statusCode;
        this.credential = credential;
    }

    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null either after the one-argument constructor or when null was passed explicitly, so
     * callers must check.
     */
    @Nullable
    public Credential getCredential() {
        return credential;
    }
}
