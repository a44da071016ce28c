/*
 * Shared base of the request classes here, adding deviceId to JhpHeader.
 */
package jp.co.milarix.backup.pc.structs;

import jp.co.milarix.jhp.core.JhpHeader;

public class BaseRequestHeader extends JhpHeader {
	public String deviceId;
}
