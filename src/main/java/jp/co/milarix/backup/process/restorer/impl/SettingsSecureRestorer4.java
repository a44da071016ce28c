/*
 * Secure-settings restorer that has nothing to restore: isAvailable returns false, count returns
 * 0, and restore always throws UnsupportedOperationException.
 */
package jp.co.milarix.backup.process.restorer.impl;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.SettingsSecureRestorer;

public class SettingsSecureRestorer4 extends AbstractRestorer implements SettingsSecureRestorer {
	@Override
	public void restore(RestoreContext task) {
		throw new UnsupportedOperationException("i don't have the permission for writing secure settings.");
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		return false;
	}
	
	@Override
	public int count(RestoreContext task) {
		return 0;
	}
}
