/*
 * Stand-in for Google Play services' GcmListenerService
 * (com.google.android.gms.gcm.GcmListenerService), which no registry serves: a service that
 * subclasses extend to receive push messages. A message is the intent the service is started with
 * (action com.google.android.c2dm.intent.RECEIVE, the sender in "from", the data in the other
 * extras); as the library does, it hands a data message to onMessageReceived on a worker thread
 * and then stops for that start. No push service delivers to it on this machine.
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
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread("GcmListenerService") {
            @Override
            public void run() {
                try {
                    if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                        String type = data.getString("message_type");
                        // other types (deleted_messages, send_event, send_error) have no handler here
                        if (type == null || "gcm".equals(type)) {
                            String from = data.getString("from");
                            data.remove("from");
                            data.remove("message_type");
                            onMessageReceived(from, data);
                        }
                    }
                } finally {
                    stopSelfResult(startId);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
