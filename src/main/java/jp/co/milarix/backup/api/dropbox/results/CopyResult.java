/*
 * Carries an integer result code plus either a FileMetadata, an UploadSessionFinishError or no
 * payload, all held in one Object field.
 */
package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.UploadSessionFinishError;
import com.dropbox.core.v2.files.FileMetadata;

public class CopyResult {
	
	private final int resultCode;
	private final Object payload;

	public CopyResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	/**
	 * Only this constructor yields a payload that getPayload returns.
	 */
	public CopyResult(int resultCode, FileMetadata payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	/**
	 * getPayload rejects this error payload, so a result built here reports its outcome only
	 * through the result code.
	 */
	public CopyResult(int resultCode, UploadSessionFinishError payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException for an UploadSessionFinishError payload or no payload, since null fails instanceof.
	 */
	public FileMetadata getPayload() {
		if(!(payload instanceof FileMetadata)) throw new IllegalStateException();
		return (FileMetadata) payload;
	}
}
