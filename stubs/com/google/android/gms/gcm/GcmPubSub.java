/*
 * Stand-in for Google Play services' GcmPubSub (com.google.android.gms.gcm.GcmPubSub), which no
 * registry serves: topic subscriptions of this phone's push registration. As the library does,
 * subscribe refuses an empty token and a topic that is not "/topics/" and a name; it records the
 * subscription of the token to the topic in the preferences file that the InstanceID stand-in
 * keeps its tokens in.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.regex.Pattern;

public class GcmPubSub {

    private static final Pattern TOPIC_PATTERN = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]+");

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context;
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !TOPIC_PATTERN.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putBoolean("|P|" + registrationToken + "|" + topic, true).commit();
    }
}
