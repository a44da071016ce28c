/*
 * Mutable holder for one file upload: local file id, name, path, hash and size, progress and error
 * code, and the remote url, folder, name and owner. It has only plain accessors, so callers decide
 * when each field is filled.
 */
package jp.co.milarix.backup.util;

public class UploadTaskInfo {
	/**
	 * -1 marks a state that was never set; errorCode starts at 0.
	 */
	private int uploadState = -1;
	private int errorCode = 0;
	private String fileId = null;
	private String fileName = null;
	private String filePath = null;
	private String fileHash = null;
	/**
	 * Sizes start at -1, so an unknown size can be told apart from a zero-byte file.
	 */
	private long fileSize = -1;
	private long uploadedSize = -1;
	
	private String remoteUrl = null;
	private String remoteFolder = null;
	private String remoteName = null;
	
	/**
	 * Owner of the remote file; stays null until set.
	 */
	private String remoteOwner = null;
	
	public UploadTaskInfo() {
	}

	public int getUploadState() {
		return uploadState;
	}
	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileHash() {
		return fileHash;
	}
	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getRemoteUrl() {
		return remoteUrl;
	}
	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
	public String getRemoteFolder() {
		return remoteFolder;
	}
	public void setRemoteFolder(String remoteFolder) {
		this.remoteFolder = remoteFolder;
	}
	public String getRemoteName() {
		return remoteName;
	}
	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}
	public String getRemoteOwner() {
		return remoteOwner;
	}
	public void setRemoteOwner(String remoteOwner) {
		this.remoteOwner = remoteOwner;
	}
}
