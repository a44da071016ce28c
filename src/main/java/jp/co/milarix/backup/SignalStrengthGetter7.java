/*
 * Takes one signal reading through the SignalStrength callback and passes it on, or passes null
 * when the collector reports no mobile connection, then unregisters through dispose. If mManager
 * is null, no listener is registered and no reading arrives.
 */
package jp.co.milarix.backup;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class SignalStrengthGetter7 extends AbstractSignalStrengthGetter {
	private PhoneStateListener mListener;

	@Override
	public void start(final SignalStrengthCallback signalCallback) {
		mListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
				final Integer strength;
				if (!mCollector.isConnectedMobile()) {
					strength = null;
				} else if (signalStrength.isGsm()) {
					// GSM gives ASU from getGsmSignalStrength while CDMA gives dBm from
					// getCdmaDbm, so the scale of the reported value depends on the network type.
					strength = signalStrength.getGsmSignalStrength();
				} else {
					strength = signalStrength.getCdmaDbm();
				}

				signalCallback.onSignalChanged(strength);
				
				dispose();
			}
		};
		if (mManager != null) {
			mManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}
	@Override
	public void dispose() {
		if (mManager != null) {
			mManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
			// Clearing mManager makes later dispose calls do nothing and stops start from
			// registering again.
			mManager = null;
		}
	}
}
