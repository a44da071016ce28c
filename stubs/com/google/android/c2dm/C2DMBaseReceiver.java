package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for C2DMBaseReceiver of Google's C2DM client library (com.google.android.c2dm), which no
 * registry serves; the C2DM push service it worked with is gone. The app's push receiver extends
 * this service: {@link C2DMBroadcastReceiver} starts it with each registration result and each
 * message, and it hands them to the subclass.
 */
public abstract class C2DMBaseReceiver extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    /** A message pushed to this device. */
    public abstract void onMessage(Context context, Intent intent);

    /** Registration or unregistration failed. */
    public abstract void onError(Context context, String errorId);

    /** The device was registered under the id. */
    public void onRegistered(Context context, String registrationId) {
    }

    /** The device was unregistered. */
    public void onUnregistered(Context context) {
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra(EXTRA_ERROR) != null) {
                onError(this, intent.getStringExtra(EXTRA_ERROR));
            } else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                C2DMessaging.setRegistrationId(this, "");
                onUnregistered(this);
            } else {
                String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
                C2DMessaging.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            }
        }
    }
}
