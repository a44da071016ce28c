package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.af;
import com.dropbox.core.v2.files.k;

/**
 * Holds a result code and one of two payload types. Only k is readable.
 */
public class CopyResult {
	
	private final int resultCode;
	private final Object payload;

	public CopyResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public CopyResult(int resultCode, k payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	public CopyResult(int resultCode, af payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException for an af payload or no payload, since null fails instanceof.
	 */
	public k getPayload() {
		if(!(payload instanceof k)) throw new IllegalStateException();
		return (k) payload;
	}
}
