/*
 * Forwards each Firebase token refresh to the Dprofiler push manager's refreshToken.
 */
package jp.co.milarix.backup.service;

import com.quatefen.dprofiler.Dprofiler;

public class FirebaseInstanceIdService extends com.google.firebase.iid.FirebaseInstanceIdService {
	public FirebaseInstanceIdService() {

	}

	@Override
	public void onTokenRefresh() {
		Dprofiler.getPushManager(this).refreshToken();
	}
}
