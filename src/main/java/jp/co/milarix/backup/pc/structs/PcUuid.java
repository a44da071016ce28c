/*
 * Request header for "SendPcUuid": the base fields plus the PC's UUID.
 */
package jp.co.milarix.backup.pc.structs;

public class PcUuid extends BaseRequestHeader {
	public String uuid;
}
