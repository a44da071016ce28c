/*
 * Stand-in for Google Play services' InstanceIDListenerService
 * (com.google.android.gms.iid.InstanceIDListenerService), which no registry serves: a service that
 * subclasses extend to hear of token refreshes. Nothing binds to it here.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the tokens must be requested again. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
