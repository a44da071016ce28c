/*
 * Holds the server's file entries split into images, audio, video, documents and line files.
 * BackupFileCollector.collect matches local files against these lists. The lists are kept and
 * returned as given, so the sort that collect performs happens in place on them.
 */
package jp.co.milarix.backup.domain.file;

import java.util.Collections;
import java.util.List;

/**
 * 種別ごとのファイルエントリのリスト。
 */
public final class FileEntrySet {

	/** 画像 */
	private final List<FileEntry> images;
	
	/** 音声 */
	private final List<FileEntry> audios;
	
	/** ビデオ */
	private final List<FileEntry> videos;
	
	/** 文書 */
	private final List<FileEntry> documents;
	
	/** ライン*/
	private final List<FileEntry> lines;

	public FileEntrySet(List<FileEntry> images, List<FileEntry> audios,
			List<FileEntry> videos, List<FileEntry> documents) {
		// Without a line list the set uses an empty list. getLines then does not return null, and
		// the line category simply matches no server entries.
		this(images, audios, videos, documents, Collections.<FileEntry> emptyList());
	}
	/**
	 * コンストラクタ。
	 * images
	 * audios
	 * videos
	 * documents
	 * lines
	 */
	public FileEntrySet(List<FileEntry> images, List<FileEntry> audios,
		List<FileEntry> videos, List<FileEntry> documents, List<FileEntry> lines) {
	    this.images = images;
	    this.audios = audios;
	    this.videos = videos;
	    this.documents = documents;
	    this.lines = lines;
    }


	public List<FileEntry> getImages() {
    	return images;
    }


	public List<FileEntry> getAudios() {
    	return audios;
    }


	public List<FileEntry> getVideos() {
    	return videos;
    }


	public List<FileEntry> getDocuments() {
    	return documents;
    }
	public List<FileEntry> getLines() {
		return lines;
	}

}
