/*
 * Carries an integer result code plus a FileMetadata, a DownloadError or no payload in one Object
 * field. Only the result code has a getter.
 */
package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.FileMetadata;

public class FileListResult {
	
	private final int resultCode;
	private final Object payload;

	public FileListResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public FileListResult(int resultCode, FileMetadata payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	/**
	 * The error object is stored alongside the code in the same untyped field.
	 */
	public FileListResult(int resultCode, DownloadError payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
}
