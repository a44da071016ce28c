/*
 * Response header extended with the FileMetadata of the pulled file.
 */
package jp.co.milarix.backup.pc.structs;

import jp.co.milarix.jhp.core.ResponseHeader;

public class PullFileResult extends ResponseHeader {
	public FileMetadata metadata;
}
