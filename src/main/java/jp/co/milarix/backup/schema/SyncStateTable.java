/*
 * Adds nothing to BackupJobWithAccount; its protected constructor passes null upward.
 */
package jp.co.milarix.backup.schema;

public class SyncStateTable extends BackupJobWithAccount {
	protected SyncStateTable() {
		super(null);
	}
}
