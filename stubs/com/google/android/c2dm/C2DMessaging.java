package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stand-in for C2DMessaging of Google's C2DM client library (com.google.android.c2dm), which no
 * registry serves. The C2DM push service is gone: no device has a service that takes the
 * registration, so canRegister is false where none answers, and register and unregister report
 * SERVICE_NOT_AVAILABLE to the app's receiver, as a failed registration is reported.
 */
public class C2DMessaging {

    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String PREFS = "com.google.android.c2dm";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /** Whether a push service on the device takes registrations. */
    public static boolean canRegister(Context context) {
        return !context.getPackageManager().queryIntentServices(new Intent(ACTION_REGISTER), 0).isEmpty();
    }

    public static void register(Context context, String senderId) {
        reportServiceNotAvailable(context);
    }

    public static void unregister(Context context) {
        reportServiceNotAvailable(context);
    }

    /** The registration id of this device, or "" when it is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    private static void reportServiceNotAvailable(Context context) {
        context.sendBroadcast(new Intent(C2DMBaseReceiver.ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra(C2DMBaseReceiver.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE"));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
