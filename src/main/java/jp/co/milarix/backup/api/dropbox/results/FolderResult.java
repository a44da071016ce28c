/*
 * Carries an integer result code plus either a ListFolderResult, a ListFolderContinueError or
 * nothing, kept in a single Object field.
 */
package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.ListFolderContinueError;
import com.dropbox.core.v2.files.ListFolderResult;

public class FolderResult {
	
	private final int resultCode;
	private final Object payload;

	public FolderResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	/**
	 * Only this constructor yields a payload that getPayload returns.
	 */
	public FolderResult(int resultCode, ListFolderResult payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	/**
	 * getPayload throws for a result built here, so the result code is the only readable outcome.
	 */
	public FolderResult(int resultCode, ListFolderContinueError payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException for a ListFolderContinueError payload or no payload, since null fails instanceof.
	 */
	public ListFolderResult getPayload() {
		if(!(payload instanceof ListFolderResult)) throw new IllegalStateException();
		return (ListFolderResult) payload;
	}
}
