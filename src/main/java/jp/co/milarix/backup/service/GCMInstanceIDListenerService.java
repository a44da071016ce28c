/*
 * Starts RegistrationIntentService whenever the instance ID token is refreshed, so that a new
 * token is fetched and registered.
 */
package jp.co.milarix.backup.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
