/*
 * Carries a status code, optional Credentials and an optional list of AuthPreference entries. The
 * one-argument constructor delegates to the three-argument one with both extras null, so a single
 * constructor body sets every field.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import jp.co.milarix.backup.api.cloudmanagement.model.Credentials;
import jp.co.milarix.backup.api.jscloud.AuthPreference;

public class GetAuthPrefsResponse {
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {}

    private final int statusCode;
    @Nullable
    private final Credentials credentials;
    @Nullable
    private final List<AuthPreference> authPreferenceList;

    public GetAuthPrefsResponse(@StatusCode final int statusCode) {
        this(statusCode, null, null);
    }

    public GetAuthPrefsResponse(
            @StatusCode final int statusCode,
            @Nullable final Credentials credentials,
            @Nullable final List<AuthPreference> authPreferenceList
    ) {
        this.statusCode = statusCode;
        this.credentials = credentials;
        this.authPreferenceList = authPreferenceList;
    }

    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null when built from the status code alone or when null was passed in; callers must check
     * before use.
     */
    @Nullable
    public Credentials getCredentials() {
        return credentials;
    }

    /**
     * Same rule as the credentials: null unless a list was supplied, and the stored list is the
     * one passed in, not a copy.
     */
    @Nullable
    public List<AuthPreference> getAuthPreferenceList() {
        return authPreferenceList;
    }
}
