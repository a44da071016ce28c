/*
 * Carries the metadata of one video on the device, extending LocalMediaInfo with album, artist,
 * category and the file and folder paths. Each field is filled through its setter, and of these
 * only the video path is read back here.
 */
package jp.co.milarix.backup.util;

/**
 * 端末上の動画1件の情報（OnMemoryLocalMedia が保持する一覧の要素）。
 */
public class VideoInfo extends LocalMediaInfo {
	private String album;
	private String artist;
	private String category;
	private String videoPath;
	private String videoFolderPath;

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
