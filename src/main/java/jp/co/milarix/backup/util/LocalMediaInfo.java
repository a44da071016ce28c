/*
 * Holds the fields shared by every media entry. Only the selected flag can be read back through
 * this class; the other fields are set only. The selected flag's int values are decided by
 * callers.
 */
package jp.co.milarix.backup.util;

/**
 * OnMemoryLocalMedia が保持する端末上のメディア1件の共通情報。
 */
public abstract class LocalMediaInfo {
	private String volumeName;
	private int recordId;
	private int selectedFlag;
	private String displayName;
	private long size;
	private String title;

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getSelectedFlag() {
		return selectedFlag;
	}

	public void setSelectedFlag(int selectedFlag) {
		this.selectedFlag = selectedFlag;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
