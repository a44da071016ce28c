package jp.co.milarix.backup.util;

/**
 * 端末上の動画1件の情報（OnMemoryLocalMedia が保持する一覧の要素）。
 */
public class VideoInfo {
	private String volumeName;
	private int recordId;
	private int selectedFlag;
	private String displayName;
	private long size;
	private String title;
	private String album;
	private String artist;
	private String category;
	private String videoPath;
	private String videoFolderPath;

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

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public void setVideoFolderPath(String videoFolderPath) {
		this.videoFolderPath = videoFolderPath;
	}
}
