/*
 * Reacts to each broadcast it receives, whatever its action, by starting a new GpsStartupThread,
 * so the profiling decision runs off the main thread.
 */
package jp.co.milarix.jsbv.geo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.milarix.jsbv.geo.util.GpsStartupThread;

public class GpsStartupReceiver extends BroadcastReceiver {

        private static final String TAG = GpsStartupReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                new GpsStartupThread(context).start();
        }
}
