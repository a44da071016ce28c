package jp.co.milarix.backup.util;

/**
 * 端末上の画像1件の情報（OnMemoryLocalMedia が保持する一覧の要素）。
 */
public class ImageInfo {
	private String volumeName;
	private int recordId;
	private int selectedFlag;
	private String displayName;
	private long size;
	private String title;
	private String imagePath;
	private String imageFolderPath;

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

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageFolderPath(String imageFolderPath) {
		this.imageFolderPath = imageFolderPath;
	}
}
