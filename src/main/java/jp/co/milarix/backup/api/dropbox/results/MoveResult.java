package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.ak;

/**
 * Holds a result code and either an ak payload or nothing.
 */
public class MoveResult {

	private final int resultCode;
	private final Object payload;

	public MoveResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}

	public MoveResult(int resultCode, ak payload) {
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
	 * Throws IllegalStateException unless built with an ak payload.
	 */
	public ak getPayload() {
		if(!(payload instanceof ak)) throw new IllegalStateException();
		return (ak) payload;
	}
}
