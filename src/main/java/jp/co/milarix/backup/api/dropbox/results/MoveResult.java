package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.UploadSessionStartResult;

/**
 * Holds a result code and either an UploadSessionStartResult payload or nothing.
 */
public class MoveResult {

	private final int resultCode;
	private final Object payload;

	public MoveResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}

	public MoveResult(int resultCode, UploadSessionStartResult payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	/**
	 * Void can only be null, so this leaves the payload null.
	 */
	public MoveResult(int resultCode, Void payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Throws IllegalStateException unless built with an UploadSessionStartResult payload.
	 */
	public UploadSessionStartResult getPayload() {
		if(!(payload instanceof UploadSessionStartResult)) throw new IllegalStateException();
		return (UploadSessionStartResult) payload;
	}
}
