/*
 * Abstract base for a file entry known on the server, holding its path, size and meta name. Its
 * natural order is by path and then by size, which BackupFileCollector relies on when it sorts a
 * server list to walk it alongside the local files.
 */
package jp.co.milarix.backup.domain.file;

public abstract class FileEntry implements Comparable {

	/** パス */
	private final String path;
	/** サイズ */
	private final long size;
	/** 名前（リネーム番号を含む） */
	private final String meta;
	
	/**
	 * パスとサイズで比較
	 */
	@Override
	public int compareTo(Object obj) {
		// The cast is unchecked, so comparing with anything but a FileEntry throws
		// ClassCastException.
		return compareByPathThenSize((FileEntry) obj);
	}
	
	
	protected FileEntry(String path, long size, String meta) {
		this.path = path;
		this.size = size;
		this.meta = meta;
    }


	public String getPath() {
    	return path;
    }


	public long getSize() {
    	return size;
    }

	public String getMeta() {
		return meta;
	}

    /**
	 * パスとサイズで比較
	 */
	public int compareByPathThenSize(FileEntry other) {
		int pathDiff = path.compareTo(other.path);
		
		// A path tie falls back to size, compared explicitly rather than by subtraction, because a
		// long difference cast to int could lose its sign.
		if (pathDiff == 0) {
			// パスが同一ならサイズで比較
			return (size < other.size ? -1 : (size == other.size ? 0 : 1));
		}
		
		return pathDiff;
	}

}
