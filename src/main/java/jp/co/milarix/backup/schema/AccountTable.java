/*
 * Adds nothing to DataBackupResults; its protected constructor passes null upward.
 */
package jp.co.milarix.backup.schema;

public class AccountTable extends DataBackupResults {
	protected AccountTable() {
		super(null);
	}
}
