/*
 * Immutable record of a media item whose thumbnail is already registered; ThumbnailTargetFinder
 * joins localPath and fileSize into one key to skip such images.
 */
package jp.co.milarix.backup.domain.model.media;

/**
 * サムネイル登録済みのメディア1件（ローカル・パス、ファイルサイズ、登録したファイル名）。
 */
public class MediaItemRecord {

    private final String localPath;

    private final long fileSize;

    private final String fileName;

    /**
     * Protected, so instances come from subclasses or this package.
     */
    protected MediaItemRecord(String localPath, long fileSize, String fileName) {
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }
}
