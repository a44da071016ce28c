package jp.co.milarix.backup.cloud;

import android.content.Context;

import jp.co.milarix.backup.util.MultiCloudUtil2;

/**
 * Whether the cloud destination (storage type 14) can be used: the device is registered with the
 * cloud-management server, so its credential is kept.
 */
public final class CloudAvailability {

	private CloudAvailability() {
	}

	public static boolean isAvailable(Context context) {
		return MultiCloudUtil2.loadCredential(context) != null;
	}
}
