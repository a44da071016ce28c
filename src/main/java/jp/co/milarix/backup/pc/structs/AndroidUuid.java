/*
 * Response body for "GetAndroidUuid", carrying the device UUID string.
 */
package jp.co.milarix.backup.pc.structs;

public class AndroidUuid {
	public String uuid;
}
