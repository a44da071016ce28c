/*
 * Adds album, artist, file path and folder path for one audio track to the common LocalMediaInfo
 * fields. All four are set from outside, and only the file path can be read back here.
 */
package jp.co.milarix.backup.util;

/**
 * 端末上の音楽1件の情報（OnMemoryLocalMedia が保持する一覧の要素）。
 */
public class AudioInfo extends LocalMediaInfo {
	private String album;
	private String artist;
	private String audioPath;
	private String audioFolderPath;

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public void setAudioFolderPath(String audioFolderPath) {
		this.audioFolderPath = audioFolderPath;
	}
}
