package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.c;
import com.dropbox.core.v2.files.m;

/**
 * Holds a result code and one of two payload types. Only the m payload can be read back.
 */
public class FileMetadataResult {
	
	private final int resultCode;
	private final Object payload;

	public FileMetadataResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public FileMetadataResult(int resultCode, m payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	public FileMetadataResult(int resultCode, c payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException for a c payload or no payload, since null fails instanceof.
	 */
	public m getPayload() {
		if(!(payload instanceof m)) throw new IllegalStateException();
		return (m) payload;
	}
}
