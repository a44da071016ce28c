/*
 * Immutable holder for a storage type, a modification time and a path; the analyzers shown fill in
 * the type and time and pass a null path.
 */
package jp.co.milarix.backup.restoreanalyzer;

public class Information {
    private final int storageType;
    private final long lastModified;
    private final String path;
    public Information(int storageType, long lastModified, String path) {
        this.storageType = storageType;
        this.lastModified = lastModified;
        this.path = path;
    }
    public int getStorageType() {
        return storageType;
    }
    public long getLastModified() {
        return lastModified;
    }
    public String getPath() {
        return path;
    }
}
