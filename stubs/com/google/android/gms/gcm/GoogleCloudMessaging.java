/*
 * Stand-in for Google Play services' GoogleCloudMessaging
 * (com.google.android.gms.gcm.GoogleCloudMessaging), which no registry serves: only the scope name
 * that InstanceID tokens are requested for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /** The scope of a token for sending messages to this app. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
