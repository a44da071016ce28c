/*
 * Groups the BackupFile lists that BackupFileCollector.collect builds into five categories:
 * images, audio, video, documents and line files. The set keeps the lists it is given, and each
 * getter returns that same list object. Any change a caller makes to a returned list is therefore
 * seen by every other holder of the set.
 */
package jp.co.milarix.backup.domain.file;

import java.util.List;

public class BackupFileSet {

	/** 画像 */
	private final List<BackupFile> images;
	
	/** 音声 */
	private final List<BackupFile> audios;
	
	/** ビデオ */
	private final List<BackupFile> videos;
	
	/** 文書 */
	private final List<BackupFile> documents;
	
	/** ライン */
	private final List<BackupFile> lines;

	/**
	 * コンストラクタ。
	 */
	public BackupFileSet(List<BackupFile> images, List<BackupFile> audios,
			List<BackupFile> videos, List<BackupFile> documents,List<BackupFile> lines) {
	    this.images = images;
	    this.audios = audios;
	    this.videos = videos;
	    this.documents = documents;
	    this.lines = lines;
    }

	public List<BackupFile> getImages() {
    	return images;
    }


	public List<BackupFile> getAudios() {
    	return audios;
    }


	public List<BackupFile> getVideos() {
    	return videos;
    }


	public List<BackupFile> getDocuments() {
    	return documents;
    }
	public List<BackupFile> getLines() {
		return lines;
	}

}
