/*
 * Holds the result of an auth request: a status code and, only when built with the three-argument
 * constructor, a location string and a cookie list. The getters for location and cookies throw
 * IllegalStateException rather than return null, so callers must check the status code first and
 * read them only from responses built with both values.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class AuthResponse {
    /**
     * Found and Other are nested source-only markers that label which kind of status a value is;
     * they hold no values and nothing checks them at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
        @Retention(RetentionPolicy.SOURCE)
        @interface Found {}

        @Retention(RetentionPolicy.SOURCE)
        @interface Other {}
    }

    private final int statusCode;
    @Nullable
    private final String location;
    @Nullable
    private final List<String> cookieList;

    /**
     * Leaves location and cookieList null, so a later getLocation or getCookieList call on this
     * instance throws.
     */
    public AuthResponse(final int statusCode) {
        this.statusCode = statusCode;
        this.location = null;
        this.cookieList = null;
    }

    public AuthResponse(
            @StatusCode.Found final int statusCode,
            @NonNull final String location,
            @NonNull final List<String> cookieList
    ) {
        this.statusCode = statusCode;
        this.location = location;
        this.cookieList = cookieList;
    }

    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }

    @NonNull
    public String getLocation() {
        if (location == null) {
            throw new IllegalStateException();
        }
        return location;
    }

    @NonNull
    public List<String> getCookieList() {
        if (cookieList == null) {
            throw new IllegalStateException();
        }
        return cookieList;
    }
}
