/*
 * Request for one file by path and byte size, numbered ordinal of total.
 */
package jp.co.milarix.backup.pc.structs;

public class PullFileParam extends BaseRequestHeader {
	public int ordinal;
	public int total;
	public String path;
	public long fileSize;
}
