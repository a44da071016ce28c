package jp.co.milarix.backup.process.restorer.impl;

import jp.co.milarix.backup.RestoreTask;
import jp.co.milarix.backup.process.restorer.SettingsSecureRestorer;

/**
 * Secure settings cannot be written, so this restorer reports itself unavailable with nothing to
 * count, and restore always throws.
 */
public class SettingsSecureRestorer4 extends AbstractRestorer implements SettingsSecureRestorer {
	@Override
	public void restore(RestoreTask task) {
		throw new UnsupportedOperationException("i don't have the permission for writing secure settings.");
	}
	
	@Override
	public boolean isAvailable(RestoreTask task) {
		return false;
	}
	
	@Override
	public int count(RestoreTask task) {
		return 0;
	}
}
