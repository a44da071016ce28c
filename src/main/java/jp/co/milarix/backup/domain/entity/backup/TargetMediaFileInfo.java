/*
 * Describes one file to be uploaded and the name it goes up under. The file, the name and an
 * optional JSON string of audio tags are fixed. Two flags stay mutable so later steps can record
 * progress: one says whether the file is already uploaded, one whether it has been compressed.
 */
package jp.co.milarix.backup.domain.entity.backup;

import java.io.File;

/**
 * バックアップ対象のメディアファイルと一意に対応するアップロードファイル名の情報を格納するエンティティ
 */
public class TargetMediaFileInfo {
	/** アップロード対象のメディアファイル */
	private final File file;
	/** アップロード時の(ファイル名のベースとなる)ファイル名 */
	private final String uploadName;
	/** 音楽ファイルのタグ情報をJSON形式に変換した文字列 */
	private final String audioFileInfo;
	/** アップロード済みかどうか */
	private boolean isUploaded;
	/** 圧縮済みかどうか */
	private boolean isCompressed;

	/**
	 * The extraction use case passes true for isUploaded only when the file already exists on the
	 * server and is being sent again for compression.
	 */
	public TargetMediaFileInfo(File file, String uploadName, String audioFileInfo,
							   boolean isUploaded) {
		this.file = file;
		this.uploadName = uploadName;
		this.audioFileInfo = audioFileInfo;
		this.isUploaded = isUploaded;
		// Every instance starts uncompressed. Only setCompressed changes this.
		this.isCompressed = false;
	}

	public File getFile() {
		return file;
	}

	public String getUploadName() {
		return uploadName;
	}

	public String getAudioFileInfo() {
		return audioFileInfo;
	}

	public boolean getUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public boolean isCompressed() {
		return isCompressed;
	}

	public void setCompressed(boolean compressed) {
		isCompressed = compressed;
	}
}
