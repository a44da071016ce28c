/*
 * Immutable wrapper for one integer index number, fixed at construction.
 */
package jp.co.milarix.backup.api.records;

/**
 * インデックス
 */
public class RecordIndex {

	private final int number;

	public RecordIndex(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
