/*
 * Immutable wrapper for one integer record number, fixed at construction.
 */
package jp.co.milarix.backup.api.records;

/**
 * 記録ID
 */
public class RecordId {

	private final int number;

	public RecordId(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
