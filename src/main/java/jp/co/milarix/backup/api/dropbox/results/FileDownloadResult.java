package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.f;
import com.dropbox.core.v2.files.x;

/**
 * Holds a result code and one of two payload types. Only the f payload can be read back.
 */
public class FileDownloadResult {
	
	private final int resultCode;
	private final Object payload;

	public FileDownloadResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public FileDownloadResult(int resultCode, x payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	public FileDownloadResult(int resultCode, f payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException for an x payload or no payload, since null fails instanceof.
	 */
	public f getPayload() {
		if(!(payload instanceof f)) throw new IllegalStateException();
		return (f) payload;
	}
}
