/*
 * Takes one signal reading through the older onSignalStrengthChanged callback, which reports ASU.
 * It passes the reading on, or null when the collector reports no mobile connection, and then
 * unregisters through dispose. If mManager is null, nothing is registered and the callback never
 * runs.
 */
package jp.co.milarix.backup;

import android.telephony.PhoneStateListener;

public class SignalStrengthGetter4 extends AbstractSignalStrengthGetter {
	private PhoneStateListener mListener;

	@Override
	public void start(final SignalStrengthCallback signalCallback) {
		mListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthChanged(final int asu) {
				final Integer strength;
				if (!mCollector.isConnectedMobile()) {
					strength = null;
				} else {
					strength = asu;
				}

				signalCallback.onSignalChanged(strength);
				
				dispose();
			}
		};
		if (mManager != null) {
			mManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
		}
	}
	@Override
	public void dispose() {
		if (mManager != null) {
			mManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
			// Clearing mManager makes repeated dispose calls do nothing and stops a later start
			// from registering.
			mManager = null;
		}
	}
}
