/*
 * One storage location: INTERNAL or EXTERNAL type code, path and free bytes.
 */
package jp.co.milarix.backup.pc.structs;

public class SyncMetadata {

	public static final int INTERNAL = 1;
	public static final int EXTERNAL = 2;
	
	public int storageType;
	public String path;
	public long capacity;
}
