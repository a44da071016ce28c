package jp.co.milarix.backup;

import android.content.Context;

/**
 * The app's switches the v3 cloud screens read: {@link #appHelper} tells whether cloud services
 * may be added, which is the multi-cloud terms (AgreementVersion.CLOUD_MANAGER) being agreed.
 */
public final class AppUtils {

	public static final CloudHelper appHelper = new CloudHelper();

	private AppUtils() {
	}

	public static final class CloudHelper {

		CloudHelper() {
		}

		/** Whether the multi-cloud terms are agreed in their current version. */
		public boolean isEnabled(Context context) {
			return AgreementVersion.CLOUD_MANAGER.isAgreed(context);
		}

		/** Withdraws the agreement, so cloud services can't be added until it is given again. */
		public void resetCloudSetting(Context context) {
			AgreementVersion.CLOUD_MANAGER.resetVersion(context);
		}
	}
}
