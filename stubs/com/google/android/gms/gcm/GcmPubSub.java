/*
 * Stand-in for Google Play services' GcmPubSub (com.google.android.gms.gcm.GcmPubSub), which no
 * registry serves. There is no Google push service on this machine, so a topic subscription fails
 * the way the library fails when the service cannot be reached.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
