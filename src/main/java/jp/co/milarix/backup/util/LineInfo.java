package jp.co.milarix.backup.util;

/**
 * 端末上のLINEのトーク履歴ファイル1件の情報（OnMemoryLocalMedia が保持する一覧の要素）。
 */
public class LineInfo {
	private String volumeName;
	private int recordId;
	private int selectedFlag;
	private String displayName;
	private long size;
	private String title;
	private String linePath;
	private String lineFolderPath;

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

	public String getLinePath() {
		return linePath;
	}

	public void setLinePath(String linePath) {
		this.linePath = linePath;
	}

	public void setLineFolderPath(String lineFolderPath) {
		this.lineFolderPath = lineFolderPath;
	}
}
