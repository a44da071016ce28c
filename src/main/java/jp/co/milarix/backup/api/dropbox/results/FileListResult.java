package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.j;
import com.dropbox.core.v2.files.k;

/**
 * Only the result code is readable from outside. The payload stays internal.
 */
public class FileListResult {
	
	private final int resultCode;
	private final Object payload;

	/**
	 * The code-only form leaves the payload null.
	 */
	public FileListResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public FileListResult(int resultCode, k payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	public FileListResult(int resultCode, j payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
}
