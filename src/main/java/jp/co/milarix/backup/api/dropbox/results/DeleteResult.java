/*
 * Pairs an integer result code with a payload stored as Object that is either null or an
 * UploadSessionLookupError. The Void constructor can only pass null.
 */
package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.UploadSessionLookupError;

public class DeleteResult {
	
	private final int resultCode;
	private final Object payload;

	public DeleteResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	/**
	 * Void can only be null, so this matches the code-only constructor.
	 */
	public DeleteResult(int resultCode, Void payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	public DeleteResult(int resultCode, UploadSessionLookupError payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
}
