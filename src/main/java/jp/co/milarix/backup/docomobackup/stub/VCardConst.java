/*
 * String constants for vCard output: the supported version 2.1, the shift-jis charset name, and
 * the CRLF and LF line endings.
 */
package jp.co.milarix.backup.docomobackup.stub;

public class VCardConst {

	public static final String SUPPORT_VERSION = "2.1";
	public static final String SHIFT_JIS = "shift-jis";
	public static final String CRLF = "\r\n";
	public static final String LF = "\n";

}
