/*
 * Holds a status code together with a device id and a token string, all three given to the only
 * constructor.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GetOtherDeviceIdResponse {
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {}

    private final int statusCode;
    @Nullable
    private final String deviceId;
    @Nullable
    private final String token;

    public GetOtherDeviceIdResponse(
            @StatusCode final int statusCode,
            @NonNull final String deviceId,
            @NonNull final String token
    ) {
        this.statusCode = statusCode;
        this.deviceId = deviceId;
        this.token = token;
    }

    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the string handed to the constructor as it was stored, with no further check here.
     */
    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the token exactly as stored at construction, alongside the device id from the same
     * response.
     */
    @NonNull
    public String getToken() {
        return token;
    }
}
