/*
 * Stand-in for Google Play services' InstanceID (com.google.android.gms.iid.InstanceID, library
 * play-services-iid), which no registry serves: the push service's registration on this phone. The
 * app's instance has an id made on its first token request; a token for an authorized entity (the
 * sender id) and a scope is that id and a random part, made on the first request and kept in the
 * app's own preferences file "com.google.android.gms.appid", so later requests get the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /** This instance's id, made on first use. */
    private String id() {
        SharedPreferences prefs = preferences();
        String id = prefs.getString("|S|id", null);
        if (id == null) {
            id = random(8);
            prefs.edit().putString("|S|id", id).commit();
        }
        return id;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        SharedPreferences prefs = preferences();
        String key = "|T|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = id() + ":" + random(96);
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
