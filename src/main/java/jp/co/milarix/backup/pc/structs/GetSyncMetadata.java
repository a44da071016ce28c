/*
 * Response body for "GetSyncMetadata": the list of storage locations found.
 */
package jp.co.milarix.backup.pc.structs;

import java.util.List;

public class GetSyncMetadata {
	public List<SyncMetadata> metadata;
}
