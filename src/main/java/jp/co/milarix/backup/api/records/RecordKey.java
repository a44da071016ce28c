/*
 * Immutable wrapper for one integer key number, fixed at construction.
 */
package jp.co.milarix.backup.api.records;

public class RecordKey {
	
	private final int number;

	public RecordKey(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
