package jp.co.milarix.backup.api.dropbox.results;

import com.dropbox.core.v2.files.CreateFolderError;
import com.dropbox.core.v2.files.FolderMetadata;

/**
 * Holds a result code and one of two payload types. Only the FolderMetadata payload can be read back.
 */
public class FileMetadataResult {
	
	private final int resultCode;
	private final Object payload;

	public FileMetadataResult(int resultCode) {
		this.resultCode = resultCode;
		this.payload = null;
	}
	
	public FileMetadataResult(int resultCode, FolderMetadata payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}
	
	public FileMetadataResult(int resultCode, CreateFolderError payload) {
		this.resultCode = resultCode;
		this.payload = payload;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Throws IllegalStateException for a CreateFolderError payload or no payload, since null fails instanceof.
	 */
	public FolderMetadata getPayload() {
		if(!(payload instanceof FolderMetadata)) throw new IllegalStateException();
		return (FolderMetadata) payload;
	}
}
