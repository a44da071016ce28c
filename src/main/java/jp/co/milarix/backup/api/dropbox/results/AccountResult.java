/*
 * Carries an integer result code plus an optional payload stored as Object, where only a
 * FullAccount payload can be read back.
 */
package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.users.FullAccount;

public class AccountResult {
	
	private final int resultCode;
	private final Object payload;

	public AccountResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public AccountResult(int resultCode, FullAccount payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	/**
	 * A Void argument can only be null, so this constructor leaves the same empty payload as the
	 * code-only one.
	 */
	public AccountResult(int resultCode, Void payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException unless built with a FullAccount payload.
	 */
	public FullAccount getPayload() {
		if(!(payload instanceof FullAccount)) throw new IllegalStateException();
		return (FullAccount) payload;
	}
}
