/*
 * Holds a status code and an optional MetaData value, both passed to the one constructor.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.milarix.backup.api.jscloud.MetaData;

public class GetMetaListResponse {
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {}

    private final int statusCode;
    @Nullable
    private final MetaData metaData;

    public GetMetaListResponse(
            @StatusCode final int statusCode,
            @Nullable final MetaData metaData
    ) {
        this.statusCode = statusCode;
        this.metaData = metaData;
    }

    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns whatever was passed in, including null, so callers should test the result before
     * reading from it.
     */
    @Nullable
    public MetaData getMetaData() {
        return metaData;
    }
}
