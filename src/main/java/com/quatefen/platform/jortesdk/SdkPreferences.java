/*
 * Namespaced key-value settings backed by SdkDataStores.PreferenceStore. get keeps one instance
 * per namespace, and each instance passes its namespace with every read and write. The static
 * helpers keep the started flag, default false, and the allowed flag, default true, in the default
 * namespace.
 */
package com.quatefen.platform.jortesdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkPreferences {
    private static final Map<String, SdkPreferences> instances = new ConcurrentHashMap<>();

    public static SdkPreferences getDefault() {
        return get("default");
    }

    /**
     * The map read takes no lock. A miss checks again under the class lock, so two threads that
     * miss together still end up sharing one instance.
     */
    public static SdkPreferences get(String kind) {
        SdkPreferences preferences = instances.get(kind);
        if (preferences == null) {
            synchronized (SdkPreferences.class) {
                preferences = instances.get(kind);
                if (preferences == null) {
                    preferences = new SdkPreferences(kind);
                    instances.put(kind, preferences);
                }
            }
        }
        return preferences;
    }

    private static final String PREF_KEY_SDK_STARTED = "sdk_started";
    public static void setStarted(Context context, boolean started) {
        SdkPreferences.getDefault().putBoolean(context, PREF_KEY_SDK_STARTED, started);
    }
    public static boolean isStarted(Context context) {
        return SdkPreferences.getDefault().getBoolean(context, PREF_KEY_SDK_STARTED, false);
    }
    private static final String PREF_KEY_SDK_ALLOWED = "sdk_allowed";
    public static void setAllowed(Context context, boolean allowed) {
        SdkPreferences.getDefault().putBoolean(context, PREF_KEY_SDK_ALLOWED, allowed);
    }
    public static boolean isAllowed(Context context) {
        // With nothing stored, the SDK counts as allowed, which is why a first start with enabled
        // false registers the environment check.
        return SdkPreferences.getDefault().getBoolean(context, PREF_KEY_SDK_ALLOWED, true);
    }

    private final String namespace;

    private SdkPreferences(String namespace) {
        this.namespace = namespace;
    }

    public final String getString(Context context, String key, String deafultValue) {
        return SdkDataStores.PreferenceStore.getString(context, this.namespace, key, deafultValue);
    }

    /**
     * Boolean access is private and is reached only through the started and allowed helpers.
     */
    private boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SdkDataStores.PreferenceStore.getBoolean(context, this.namespace, key, defaultValue);
    }

    public final void putString(Context context, String key, String value) {
        SdkDataStores.PreferenceStore.putString(context, this.namespace, key, value);
    }
    private void putBoolean(Context context, String key, boolean value) {
        SdkDataStores.PreferenceStore.putBoolean(context, this.namespace, key, value);
    }
}
