package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * Stand-in for the broadcast receiver of Google's C2DM client library (not served by any
 * registry). The push service's registration results and messages arrive here as broadcasts and
 * are passed on to the app's service that extends {@link C2DMBaseReceiver}.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Class<?> receiver = findReceiverService(context);
        if (receiver != null) {
            context.startService(new Intent(intent).setClass(context, receiver));
        }
    }

    /** The app's declared service that extends C2DMBaseReceiver, or null. */
    static Class<?> findReceiverService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    try {
                        Class<?> c = Class.forName(service.name, false, context.getClassLoader());
                        if (C2DMBaseReceiver.class.isAssignableFrom(c)) {
                            return c;
                        }
                    } catch (ClassNotFoundException | LinkageError e) {
                        // a service that can't be loaded is not the receiver
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
