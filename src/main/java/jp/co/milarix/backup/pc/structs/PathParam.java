/*
 * Request carrying a single path string on top of the deviceId header.
 */
package jp.co.milarix.backup.pc.structs;

public class PathParam extends BaseRequestHeader {
	public String path;
}
