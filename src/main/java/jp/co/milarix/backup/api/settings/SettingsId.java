/*
 * Immutable wrapper for one integer settings number, fixed at construction.
 */
package jp.co.milarix.backup.api.settings;

/**
 * 設定ID
 */
public class SettingsId {

	private final int number;

	public SettingsId(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
