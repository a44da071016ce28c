/*
 * Carries an integer result code plus either a FileMetadata, an UploadError or no payload, all
 * held in one Object field.
 */
package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.UploadError;
import com.dropbox.core.v2.files.FileMetadata;

public class ThumbnailResult {
	
	private final int resultCode;
	private final Object payload;

	public ThumbnailResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	/**
	 * Only this constructor yields a payload that getPayload returns.
	 */
	public ThumbnailResult(int resultCode, FileMetadata payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	/**
	 * getPayload rejects this error payload, so the outcome is readable only through the result
	 * code.
	 */
	public ThumbnailResult(int resultCode, UploadError payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException for an UploadError payload or no payload, since null fails instanceof.
	 */
	public FileMetadata getPayload() {
		if(!(payload instanceof FileMetadata)) throw new IllegalStateException();
		return (FileMetadata) payload;
	}
}
