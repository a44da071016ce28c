/*
 * Progress item with type 0, a null title and a zero total.
 */
package jp.co.milarix.backup.logic.backup;

/**
 * 進捗表示の情報<br>
 */
public class EmptyItem extends ProgressItem {

	protected EmptyItem() {
		super(0, null, 0);
	}

}
