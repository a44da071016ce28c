package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.s;
import com.dropbox.core.v2.files.t;

/**
 * Holds a result code and one of two payload types. Only t is readable.
 */
public class FolderListResult {

	private final int resultCode;
	private final Object payload;

	public FolderListResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}

	public FolderListResult(int resultCode, t payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public FolderListResult(int resultCode, s payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Throws IllegalStateException for an s payload or no payload, since null fails instanceof.
	 */
	public t getPayload() {
		if(!(payload instanceof t)) throw new IllegalStateException();
		return (t) payload;
	}
}
