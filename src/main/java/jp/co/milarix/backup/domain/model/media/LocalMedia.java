/*
 * Immutable value pairing a device file with its provider row id and the media id used to register
 * it; ThumbnailTargetFinder fills the media id with the file's base name.
 */
package jp.co.milarix.backup.domain.model.media;

import java.io.File;

/**
 * 端末上のメディアファイル1件（ファイル、コンテンツID、登録に使うメディアID）。
 */
public class LocalMedia {

    private final File file;

    /**
     * Filled from the MediaStore _ID column by ThumbnailTargetFinder.
     */
    private final long contentId;

    private final String mediaId;

    public LocalMedia(File file, long contentId, String mediaId) {
        this.file = file;
        this.contentId = contentId;
        this.mediaId = mediaId;
    }

    public File getFile() {
        return file;
    }

    public long getContentId() {
        return contentId;
    }

    public String getMediaId() {
        return mediaId;
    }
}
