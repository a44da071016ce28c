/*
 * Mutable holder for the state of one file upload: local file id, name, path, hash and size,
 * progress and error code, and the remote url, folder and name. It carries the same fields as
 * UploadTaskInfo apart from the remote owner, and it has only plain accessors.
 */
package jp.co.milarix.backup.util;

/**
 * アップロードタスク状態
 *
 */
public class UploadTaskState {
	/**
	 * Starts at -1, so a task whose state was never set can be told apart; errorCode starts at 0.
	 */
	private int uploadState = -1;
	private int errorCode = 0;
	private String fileId = null;
	private String fileName = null;
	private String filePath = null;
	private String fileHash = null;
	/**
	 * -1 stands for a size not yet known, distinct from an empty file.
	 */
	private long fileSize = -1;
	private long uploadedSize = -1;

	/**
	 * The remote location fields stay null until their setters are called.
	 */
	private String remoteUrl = null;
	private String remoteFolder = null;
	private String remoteName = null;

	/**
	 * Leaves every field at its declared default.
	 */
	public UploadTaskState() {
	}

	/**
	 * アップロード状態を取得します
	 *
	 * @return
	 */
	public int getUploadState() {
		return uploadState;
	}

	/**
	 * アップロード状態を設定します
	 */
	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	/**
	 * エラーコードを取得します
	 *
	 * @return
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * エラーコードを設定します
	 *
	 * @param errorCode
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * ファイル一意IDを取得します
	 */
	public String getFileId() {
		return fileId;
	}

	/**
	 * ファイル一意IDを設定します
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * ファイル名を設定します
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * ファイルパスを取得します
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * ファイルパスを設定します
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * ファイルHASH値を取得します
	 */
	public String getFileHash() {
		return fileHash;
	}

	/**
	 * ファイルHASH値を設定します
	 */
	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	/**
	 * ファイルサイズを取得します
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * ファイルサイズを設定します
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * 接続先ファイルURL
	 */
	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	/**
	 * 接続先フォルダ
	 */
	public String getRemoteFolder() {
		return remoteFolder;
	}

	/**
	 * 接続先フォルダ
	 */
	public void setRemoteFolder(String remoteFolder) {
		this.remoteFolder = remoteFolder;
	}

	/**
	 * 接続先ファイル名
	 */
	public String getRemoteName() {
		return remoteName;
	}

	/**
	 * 接続先ファイル名
	 */
	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}
}
