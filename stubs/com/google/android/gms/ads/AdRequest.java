/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads; see AdView):
 * a banner request carrying nothing, and the error codes a listener is given.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
