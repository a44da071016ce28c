package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric, not served): a service that Fabric.with
 * starts once with the application context.
 */
public abstract class Kit {
    private Context context;

    void start(Context context) {
        this.context = context.getApplicationContext();
        onStart();
    }

    protected void onStart() {
    }

    public Context getContext() {
        return context;
    }

    public abstract String getIdentifier();
}
