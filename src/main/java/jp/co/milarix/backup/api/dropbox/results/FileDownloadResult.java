package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.DeleteError;
import com.dropbox.core.v2.files.Metadata;

/**
 * Holds a result code and one of two payload types. Only the DeleteError payload can be read back.
 */
public class FileDownloadResult {
	
	private final int resultCode;
	private final Object payload;

	public FileDownloadResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public FileDownloadResult(int resultCode, Metadata payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	public FileDownloadResult(int resultCode, DeleteError payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException for a Metadata payload or no payload, since null fails instanceof.
	 */
	public DeleteError getPayload() {
		if(!(payload instanceof DeleteError)) throw new IllegalStateException();
		return (DeleteError) payload;
	}
}
