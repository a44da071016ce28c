/*
 * Stand-in for Google Play services' GcmListenerService
 * (com.google.android.gms.gcm.GcmListenerService), which no registry serves: a service that
 * subclasses extend to receive push messages. No push service delivers to it here.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called with the sender and the data of a received message. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
