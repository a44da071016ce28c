/*
 * Mutable holder for the data of one document, filled in through setters. Numeric fields start at
 * -1, or 0 for status, and text fields start at null, so a field that was never set can be told
 * apart. The name, size and source fields can be written but not read here.
 */
package jp.co.milarix.backup.util;

/**
 * ドキュメントのデータ情報
 *
 */
public class DocumentInfo {
    /**
     * -1 until a kind is set.
     */
    private int kind = -1;
    private int status = 0;
    private String path = null;
    private String name = null;
    private String mimeType = null;
    private String title = null;
    /**
     * -1 until it is set. The field gives no time unit itself.
     */
    private long lastModified = -1;
    /**
     * -1 marks an unknown size, as opposed to an empty file of size 0.
     */
    private long size = -1;
    private String parentPath = null;
    private String source = null;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
