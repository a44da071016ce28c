package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.users.SpaceUsage;

/**
 * Holds a result code and either a SpaceUsage payload or nothing.
 */
public class UserResult {
	
	private final int resultCode;
	private final Object payload;

	public UserResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public UserResult(int resultCode, SpaceUsage payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	/**
	 * Void can only be null, so this leaves the payload null.
	 */
	public UserResult(int resultCode, Void payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException unless built with a SpaceUsage payload.
	 */
	public SpaceUsage getPayload() {
		if(!(payload instanceof SpaceUsage)) throw new IllegalStateException();
		return (SpaceUsage) payload;
	}
}
