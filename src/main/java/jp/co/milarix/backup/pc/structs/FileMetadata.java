/*
 * Snapshot of one file's absolute path, length in bytes, last-modified time in milliseconds since
 * the epoch and hidden, readable and writable flags, filled by hand or from a File.
 */
package jp.co.milarix.backup.pc.structs;

import java.io.File;

/**
 * ファイルメタ情報
 */
public class FileMetadata {
	// ファイルパス
	public String path;
	// ファイルサイズ(byte)
	public long length;
	// ファイル最終更新日時
	public long lastModified;
	// ファイル隠しフラグ
	public boolean hidden;
	// ファイル読み込み権限あり
	public boolean readable;
	// ファイル書き込み権限あり
	public boolean writable;
	
	public FileMetadata() {
	}
	
	public FileMetadata(File file) {
		this();
		
		// Rejects directories and missing files with an IllegalArgumentException that carries no
		// message.
		if (!file.isFile() || !file.exists()) {
			throw new IllegalArgumentException();
		}
		
		this.path = file.getAbsolutePath();
		this.length = file.length();
		this.lastModified = file.lastModified();
		this.hidden = file.isHidden();
		this.readable = file.canRead();
		this.writable = file.canWrite();
	}
}
