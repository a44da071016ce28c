/*
 * Holds one file already on the server: its device path, its size and the name it was uploaded
 * under. Entries sort by path, then by size, so a server list can be walked in step with a
 * path-sorted local list.
 */
package jp.co.milarix.backup.domain.entity.backup;

/**
 * バックアップされたデータのパス情報を格納するエンティティ
 */
public abstract class BackedupFilePathAndSize implements Comparable<BackedupFilePathAndSize> {
    /** 端末上のファイルパス */
    private final String localFilePath;
    /** ファイルのサイズ */
    private final long fileSize;
    /** アップロード時のファイル名 */
    private final String fileName;

    protected BackedupFilePathAndSize(String localFilePath, long fileSize, String fileName) {
        this.localFilePath = localFilePath;
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public int compareTo(BackedupFilePathAndSize another) {
        // String order here must match the path order of the local list it is merged with. Both
        // sides use String.compareTo.
        int result = localFilePath.compareTo(another.localFilePath);
        if(result != 0) {
            return result;
        }
        // Paths are equal, so the smaller size sorts first; for example 100 bytes before 200.
        // Comparing the two longs directly keeps the full long range.
        result = fileSize < another.fileSize ? -1 : (fileSize == another.fileSize ? 0 : 1);
        return result;
    }

}
