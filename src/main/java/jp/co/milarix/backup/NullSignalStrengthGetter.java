/*
 * Reports a null signal once, synchronously in start, and holds nothing to release.
 */
package jp.co.milarix.backup;

public class NullSignalStrengthGetter extends AbstractSignalStrengthGetter {
	@Override
	public void start(SignalStrengthCallback callback) {
		callback.onSignalChanged(null);
	}
	
	@Override
	public void dispose() {
	}
}
