/*
 * Holds one local file chosen for upload, with the numbered name and the metadata string that
 * BackupFileCollector builds for it. Every instance starts with completed false, and only the
 * rename flag and the completed flag can change afterwards.
 */
package jp.co.milarix.backup.domain.file;

import java.io.File;

public class BackupFile {

	private final File file;
	
	private final String name;

	private final String meta;
	
	private boolean needsRename;
	
	private boolean completed;
	
	/**
	 * コンストラクタ。
	 * システムで使用する名称と、
	 * クラウドに保存する名称を分ける。
	 */
	public BackupFile(File file, String name, String meta, boolean needsRename) {
		this.file = file;
		this.name = name;
		this.meta = meta;
		this.needsRename = needsRename;
		this.completed = false;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}
	
	public String getMeta() { return meta; }
	
	public boolean getNeedsRename() {
		return needsRename;
	}

	public void setNeedsRename(boolean needsRename) {
		this.needsRename = needsRename;
	}

	public boolean getCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
