/*
 * Adds nothing to AppDataRecords; the protected constructor passes null upward.
 */
package jp.co.milarix.backup.schema;

public class ServiceTable extends AppDataRecords {
	protected ServiceTable() {
		super(null);
	}
}
